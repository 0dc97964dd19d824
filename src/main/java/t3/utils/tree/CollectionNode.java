/*
 * A collection node that makes its Indexes folder as its only child and reads its figures with
 * collStats into a map whose order is the display order. Its helpers tell whether stats can be
 * shown, whether it belongs to a GridFS bucket, and whether the server takes a validator.
 */
package t3.utils.tree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.icons.ButtonKind;

/**
 * A collection of a database. Its one child is the folder of its indexes.
 */
public class CollectionNode extends NamespaceItem {

    /**
     * The lowest server version that takes a validator.
     */
    private static final ServerVersion VALIDATOR_VERSION = ServerVersion.of(3, 2);

    /**
     * Made with the node and added as its only child by the constructor.
     */
    private final IndexNode indexes = new IndexNode(this);

    public CollectionNode(StatsNode parentNode, String name) {
        super(parentNode, name);
        children.add(indexes);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Collection;
    }

    /**
     * @return The database's name, as Data Masking calls it.
     */
    public String getLibrary() {
        return getDatabaseName();
    }

    /**
     * @return The name the statistics of the collection are read under.
     */
    public String getCollectionLabel() {
        return getName();
    }

    /**
     * @return Whether the node sits outside the folders of its database.
     */
    public boolean isTopLevel() {
        // Decided by the parent's type: a collection listed under a folder such as Collections is
        // not top level.
        return !(getParentNode() instanceof ContainerItem);
    }

    public boolean canShowStats() {
        // Stats need an open connection and a node that is not excluded.
        return isConnected() && !isExcluded();
    }

    /**
     * @return Whether the collection is one of the two collections of a GridFS bucket, which can
     * also be opened in the bucket's view.
     */
    public boolean hasAlternateView() {
        List<GridFsBucket> buckets = getDatabase().getBuckets().getItems();
        // With a bucket named fs, the collections fs.files and fs.chunks match, but fs alone does
        // not.
        return buckets.stream().anyMatch(b -> getName().equals(b.getName() + ".files")
                || getName().equals(b.getName() + ".chunks"));
    }

    /**
     * @return Whether a validator can be set on the collection: servers from 3.2 take one.
     */
    public boolean supportsValidator() {
        return getConnection().isAtLeast(VALIDATOR_VERSION);
    }

    @Override
    public boolean hasStats() {
        return isConnected();
    }

    @Override
    protected Map<String, Object> readStats() {
        // The answer's fields go into a LinkedHashMap under display labels, so the rows keep this
        // order.
        Document answer = database().runCommand(new Document("collStats", getName()));
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("Documents", number(answer, "count"));
        stats.put("Average Document Size", number(answer, "avgObjSize"));
        stats.put("Data Size", number(answer, "size"));
        stats.put("Storage Size", number(answer, "storageSize"));
        stats.put("Indexes", number(answer, "nindexes"));
        stats.put("Index Size", number(answer, "totalIndexSize"));
        return stats;
    }
}
