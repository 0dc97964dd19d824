/*
 * Keeps the database and collection statistics of one connection. dbStats is started at most once
 * per database name on a shared background pool, and the future is kept in a concurrent map, so
 * every later caller gets the same future. collStats is not cached: each call goes through the
 * connection's statistics fetcher with the caller's timeout. The fetcher's document and error pair
 * is then rewrapped.
 */
package t3.utils.connman;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.utils.document.ResultDocument;

/**
 * A connection's database statistics (dbStats), read once in the background and kept, and its
 * collections' statistics read on demand.
 */
public class ConnectionCache {
    /**
     * Shared by every cache instance. The cached pool adds threads as reads are submitted, and its
     * daemon threads let the JVM exit while a read is still pending.
     */
    private static final ListeningExecutorService READER = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "dbStats reader");
                thread.setDaemon(true);
                return thread;
            }));

    private final Connection connection;
    private final Map<String, ListenableFuture<ResultDocument>> databaseStats = new ConcurrentHashMap<>();

    ConnectionCache(Connection connection) {
        this.connection = connection;
    }

    /** The database's dbStats, read in the background at the first request. */
    public ListenableFuture<ResultDocument> getDatabaseStats(String database) {
        // computeIfAbsent on the ConcurrentHashMap submits one read per database name. Nothing
        // ever removes an entry, so each later call returns the same future, whether it completed
        // normally or with an exception.
        return databaseStats.computeIfAbsent(database, db -> READER.submit(
                () -> new ResultDocument(connection.getDatabase(db).runCommand(new Document("dbStats", 1)))));
    }

    /** The collection's collStats (null on failure) with the error that stopped it, if any. */
    public Pair<ResultDocument, Exception> getCollectionStats(String database, String collection, long timeoutMs) {
        Pair<Document, Exception> stats = connection.getStatistics().fetchStatistics(database, collection, timeoutMs);
        // Only a non-null document is wrapped in a ResultDocument; the exception is passed through
        // unchanged, so both parts of the pair may be null.
        return new Pair<>(stats.getFirst() == null ? null : new ResultDocument(stats.getFirst()), stats.getSecond());
    }
}
