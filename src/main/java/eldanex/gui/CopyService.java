package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ServerNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * Pastes copied tree items: databases, collections, views and indexes, within a server or from one
 * server to another. A collection is copied with its options, documents and indexes; a view with
 * its definition. The copy runs on a background thread. When it ends the window is refreshed and
 * the items that could not be copied are listed in one error dialog.
 */
public class CopyService {

    private static final int BATCH_SIZE = 1000;

    private final AppWindow appWindow;

    CopyService(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    /** Copies each database, under its own name, to the server. */
    @SuppressWarnings("unchecked")
    public void paste(ServerNode server, List databases) {
        Connection target = server.getConnection();
        copy("Paste Databases", failures -> {
            for (ConnectionNode database : (List<ConnectionNode>) databases) {
                copyDatabase(failures, database.getConnection(), database.getName(), target, database.getName(),
                        CopyOptions.defaults());
            }
        });
    }

    /** Copies each collection to the server, into the database of the same name as its own. */
    @SuppressWarnings("unchecked")
    public void paste(List collections, ServerNode server) {
        Connection target = server.getConnection();
        copy("Paste Collections", failures -> {
            for (NamespaceItem collection : (List<NamespaceItem>) collections) {
                copyCollection(failures, collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                        target, collection.getDatabaseName(), CopyOptions.defaults());
            }
        });
    }

    /** Copies the collections and views of one database into another. */
    public void paste(ConnectionNode source, ConnectionNode target, CopyOptions options) {
        copy("Paste Database", failures -> copyDatabase(failures, source.getConnection(), source.getName(),
                target.getConnection(), target.getName(), options));
    }

    /** Copies the collections and the views (either list may be null) into the database. */
    @SuppressWarnings("unchecked")
    public void paste(List collections, List views, ConnectionNode database) {
        List<NamespaceItem> items = new ArrayList<>();
        if (collections != null) {
            items.addAll(collections);
        }
        if (views != null) {
            items.addAll(views);
        }
        copy(collections != null ? "Paste Collections" : "Paste Views", failures -> {
            for (NamespaceItem item : items) {
                copyCollection(failures, item.getConnection(), item.getDatabaseName(), item.getName(),
                        database.getConnection(), database.getName(), CopyOptions.defaults());
            }
        });
    }

    /** Creates the copied indexes on the target collection. */
    public void paste(List indexes, CollectionTarget target) {
        appWindow.getIndexManager().pasteIndexes(indexes, target);
    }

    /** Copies the collections into the database of the collection they are pasted onto. */
    public void paste(List collections, CollectionNode target) {
        paste(collections, null, target.getDatabase());
    }

    /** Runs the copy on a background thread, then refreshes the window and lists what failed. */
    private void copy(String title, Consumer<List<String>> work) {
        new NamedThread(() -> {
            List<String> failures = new ArrayList<>();
            try {
                work.accept(failures);
            } catch (Exception e) {
                Logger.error(e, "{} failed", title);
                failures.add(e.getMessage());
            }
            DisplayUtils.asyncExec(() -> {
                appWindow.refreshAll();
                if (!failures.isEmpty()) {
                    ErrorDialogs.showError(AppWindow.getShell(), title,
                            "These items were not copied:\n\n" + String.join("\n", failures));
                }
            });
        }, title).start();
    }

    /** Copies every collection and view of the database except the system collections. */
    private static void copyDatabase(List<String> failures, Connection from, String fromDb, Connection to,
            String toDb, CopyOptions options) {
        for (String name : from.getDatabase(fromDb).listCollectionNames()) {
            if (!name.startsWith("system.")) {
                copyCollection(failures, from, fromDb, name, to, toDb, options);
            }
        }
    }

    /** Copies one collection or view; a failure is added to the list as "db.name: reason". */
    private static void copyCollection(List<String> failures, Connection from, String fromDb, String name,
            Connection to, String toDb, CopyOptions options) {
        try {
            MongoDatabase source = from.getDatabase(fromDb);
            MongoDatabase target = to.getDatabase(toDb);
            Document info = source.listCollections().filter(Filters.eq("name", name)).first();
            if (info == null) {
                throw new IllegalStateException("it no longer exists");
            }
            if (target.listCollectionNames().filter(Filters.eq("name", name)).first() != null) {
                if (!options.isDropExisting()) {
                    throw new IllegalStateException("database " + toDb + " already has a collection of that name");
                }
                target.getCollection(name).drop();
            }
            // The options listCollections reports (view source and pipeline, capped size,
            // validator, collation, time series...) are those the create command takes.
            Document create = new Document("create", name);
            create.putAll(info.get("options", new Document()));
            target.runCommand(create);
            if ("view".equals(info.getString("type"))) {
                return;
            }
            MongoCollection<RawBsonDocument> into = target.getCollection(name, RawBsonDocument.class);
            List<RawBsonDocument> batch = new ArrayList<>(BATCH_SIZE);
            for (RawBsonDocument document : source.getCollection(name, RawBsonDocument.class).find()) {
                batch.add(document);
                if (batch.size() == BATCH_SIZE) {
                    into.insertMany(batch);
                    batch.clear();
                }
            }
            if (!batch.isEmpty()) {
                into.insertMany(batch);
            }
            if (options.isCopyIndexes()) {
                List<Document> indexes = new ArrayList<>();
                for (Document index : source.getCollection(name).listIndexes()) {
                    if (!"_id_".equals(index.getString("name"))) {
                        indexes.add(index);
                    }
                }
                IndexManager.createIndexes(target, name, indexes);
            }
        } catch (Exception e) {
            Logger.warn(e, "Copying {}.{} failed", fromDb, name);
            failures.add(fromDb + "." + name + ": " + e.getMessage());
        }
    }
}
