/*
 * Counts documents per collection on a shared daemon pool, keeping one future per
 * "database.collection" key in a concurrent map. refreshDatabase and invalidateCollection drop
 * keys, so the next countDocuments for them starts a new count; until then callers share the kept
 * future.
 */
package t3.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;
import app.utils.document.FieldType;

/**
 * The background work a connection does for the tree: document counts, run once a collection and
 * kept until the collection or its database is refreshed.
 */
public class ConnectionServices {

    private static final ListeningExecutorService executor = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "connection-services");
                thread.setDaemon(true);
                return thread;
            }));

    private final Connection connection;
    private final Map<String, ListenableFuture<DocumentNode2>> counts = new ConcurrentHashMap<>();

    ConnectionServices(Connection connection) {
        this.connection = connection;
    }

    /** Forgets what was read of the database's collections. */
    public void refreshDatabase(String database) {
        // The dot in the prefix keeps other databases out: refreshing "shop" drops "shop.orders"
        // but not "shop2.orders".
        counts.keySet().removeIf(namespace -> namespace.startsWith(database + "."));
    }

    /** Forgets what was read of one collection. */
    public void invalidateCollection(String database, String collection) {
        counts.remove(database + "." + collection);
    }

    /**
     * The collection's document count, as a document with the field "count", read in the
     * background once until the collection is invalidated.
     */
    public ListenableFuture<DocumentNode2> countDocuments(String database, String collection) {
        // computeIfAbsent submits one count per namespace. The result is a document with one long
        // field named "count".
        return counts.computeIfAbsent(database + "." + collection, namespace -> executor.submit(() -> {
            // Counts every document, with no filter, on a pool thread.
            long count = connection.getDatabase(database).getCollection(collection).countDocuments();
            DocumentNode2 answer = new DocumentNode2();
            answer.addChild(new DocumentNode("count", FieldType.NUMBER_LONG, count));
            return answer;
        }));
    }
}
