/*
 * A database node. Expanding it runs listCollections once and sorts the answer into the
 * Collections, Views and GridFS Buckets folders, and into System only when there are system
 * collections; a name already shown can keep its node through reuse. The three folders take their
 * items through setItems, which marks them loaded, while Users, Roles and Stored Functions are
 * marked unread on each read and fetch their own items later. collectionsByName is replaced in the
 * same pass and backs findCollection and isEmptyNode; the node's own figures come from dbStats.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bson.Document;

import t3.utils.gui.icons.ButtonKind;
import t3.utils.tree.folders.CollectionIndex;
import t3.utils.tree.folders.CollectionItem;
import t3.utils.tree.folders.CollectionRelated;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.GridFsItem;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;

/**
 * A database of a server. Expanding it reads its collections with listCollections and sorts them
 * into the folders Collections, Views, GridFS Buckets and System; the folders Users, Roles and
 * Stored Functions read theirs when they are expanded.
 */
public class ConnectionNode extends StatsNode {

    /** Databases the server keeps for itself. */
    private static final Set<String> SERVER_DATABASES = Set.of("admin", "config", "local");

    /**
     * Made once with the node and kept across reads; readChildren only replaces their items.
     */
    private final CollectionItem collections = new CollectionItem(this);
    private final CollectionIndex views = new CollectionIndex(this);
    private final GridFsItem buckets = new GridFsItem(this);
    private final CollectionRelated systemCollections = new CollectionRelated(this);
    private final UsersFolder users = new UsersFolder(this);
    private final RolesFolder roles = new RolesFolder(this);
    private final FunctionsFolder functions = new FunctionsFolder(this);

    /** Every collection read, by name, those of the System folder included. */
    private Map<String, CollectionNode> collectionsByName = new HashMap<>();

    public ConnectionNode(ServerNode server, String name) {
        super(server, name);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.SchemaExplorer;
    }

    public ServerNode getServer() {
        return getParent();
    }

    /**
     * @return The hosts of the server's connection string, e.g. "localhost:27017".
     */
    public String getServerAddress() {
        // The hosts are joined with commas, so a replica set gives "a:27017,b:27017".
        return String.join(",", getConnection().getInfo().toConnectionString().getHosts());
    }

    /**
     * @return Whether the database, once read, holds no collection, view or bucket to open.
     */
    public boolean isEmptyNode() {
        // Buckets need no test of their own: one exists only when its .files and .chunks
        // collections are in collectionsByName, and system collections count as content.
        return isLoaded() && collectionsByName.isEmpty() && views.getCount() == 0;
    }

    /**
     * @return Whether no children have been read yet.
     */
    public boolean isEmpty() {
        // True before the first read; it says nothing about whether the database holds
        // collections.
        return children.isEmpty();
    }

    /**
     * @return Whether the database is one the server keeps for itself (admin, config, local),
     * whose collections are not copied.
     */
    public boolean isCopyRestricted() {
        // The match is exact and case-sensitive, so "Admin" is not restricted.
        return SERVER_DATABASES.contains(getName());
    }

    public boolean areCollectionsLoaded() {
        return collections.isLoaded();
    }

    public boolean areViewsLoaded() {
        return views.isLoaded();
    }

    public CollectionItem getCollections() {
        return collections;
    }

    public CollectionIndex getViews() {
        return views;
    }

    public GridFsItem getBuckets() {
        return buckets;
    }

    /**
     * @return The System folder, of the database's "system." collections.
     */
    public CollectionRelated getFunctions() {
        return systemCollections;
    }

    /**
     * @return The Stored Functions folder.
     */
    public FunctionsFolder getDatabaseContainer() {
        return functions;
    }

    /**
     * @return The collection of that name, reading the database first if it was not read yet;
     * null if there is none.
     */
    public CollectionNode findCollection(String name) {
        // An unread database is reloaded first, so a name can be found before the node was ever
        // expanded; the match is exact, and views are never in this map.
        if (!isLoaded()) {
            reload();
        }
        return collectionsByName.get(name);
    }

    @Override
    public boolean hasChildren() {
        // An unread database counts as having children, so it can be expanded and the read can
        // run.
        return !isLoaded() || super.hasChildren();
    }

    @Override
    protected List<StatsNode> readChildren() {
        // Results are built in locals and published only after the loop, so a listCollections
        // failure part way leaves the folders and the map as they were.
        List<CollectionNode> plain = new ArrayList<>();
        List<SystemCollection> system = new ArrayList<>();
        List<View> viewList = new ArrayList<>();
        Map<String, CollectionNode> byName = new HashMap<>();
        for (Document info : database().listCollections()) {
            String name = info.getString("name");
            // A view is known by type "view"; views stay out of byName, so findCollection never
            // returns one.
            if ("view".equals(info.getString("type"))) {
                // The folder's current items and a supplier of a new node are passed, so the node
                // of a name already shown can be kept.
                viewList.add(reuse(views.getItems(), View.class, name, () -> new View(views, name)));
            } else if (name.startsWith("system.")) {
                SystemCollection collection = reuse(systemCollections.getItems(), SystemCollection.class, name,
                        () -> new SystemCollection(systemCollections, name));
                system.add(collection);
                // System collections can be found by name, though they stay out of the Collections
                // folder.
                byName.put(name, collection);
            } else {
                CollectionNode collection = reuse(collections.getItems(), CollectionNode.class, name,
                        () -> new CollectionNode(collections, name));
                plain.add(collection);
                byName.put(name, collection);
            }
        }
        // Bucket names sort case-insensitively, and two prefixes that differ only in case count as
        // one bucket, the first one added.
        Set<String> bucketNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : byName.keySet()) {
            // fs.files gives the prefix fs, which becomes a bucket only when fs.chunks exists too;
            // a lone fs.files stays a plain collection. System collections take part as well.
            String prefix = name.endsWith(".files") ? name.substring(0, name.length() - ".files".length()) : null;
            if (prefix != null && byName.containsKey(prefix + ".chunks")) {
                bucketNames.add(prefix);
            }
        }
        List<GridFsBucket> bucketList = new ArrayList<>();
        for (String name : bucketNames) {
            bucketList.add(reuse(buckets.getItems(), GridFsBucket.class, name, () -> new GridFsBucket(buckets, name)));
        }

        // Sorted case-insensitively, so "Beta" lands between "alpha" and "gamma"; bucket names
        // come sorted from the TreeSet.
        plain.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        system.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        viewList.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        collections.setItems(plain);
        systemCollections.setItems(system);
        views.setItems(viewList);
        buckets.setItems(bucketList);
        // Replaced whole, so a collection dropped on the server also drops out of lookups.
        collectionsByName = byName;

        List<StatsNode> folders = new ArrayList<>(List.of(collections, views, buckets));
        // The System folder is listed only when it has items.
        if (!system.isEmpty()) {
            folders.add(systemCollections);
        }
        folders.addAll(List.of(users, roles, functions));
        // Read again when next shown, so a closed folder that was empty can show an item added since.
        List.of(users, roles, functions).forEach(folder -> folder.setLoaded(false));
        return folders;
    }

    @Override
    public boolean hasStats() {
        return isConnected();
    }

    @Override
    protected Map<String, Object> readStats() {
        // The dbStats answer goes into display labels in a fixed order.
        Document answer = database().runCommand(new Document("dbStats", 1));
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("Collections", number(answer, "collections"));
        stats.put("Views", number(answer, "views"));
        stats.put("Documents", number(answer, "objects"));
        stats.put("Data Size", number(answer, "dataSize"));
        stats.put("Storage Size", number(answer, "storageSize"));
        stats.put("Indexes", number(answer, "indexes"));
        stats.put("Index Size", number(answer, "indexSize"));
        return stats;
    }
}
