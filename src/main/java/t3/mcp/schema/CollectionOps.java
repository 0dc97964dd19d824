/*
 * Runs reads and diagnostics against one MongoDB connection and shapes the results for the query
 * tools. Find and aggregate build a CollectionQuery chain. Database sizes and collection stats are
 * read from the connection's ConnectionCache rather than by issuing commands here. Index lists go
 * through DataAccess, while index usage and document samples go through the driver. The diagnostic
 * helpers return Outcome values instead of throwing, which lets collectionReport run all four
 * steps and gather their error texts; the class keeps no mutable state, only timeout and
 * error-code constants.
 */
package t3.mcp.schema;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoCommandException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionCache;
import t3.utils.connman.metadata.DataAccess;
import app.utils.document.ResultDocument;
import t3.utils.query.builder.CollectionQuery;

/**
 * Collection operations for the MCP query API.
 *
 * <p>Stateless helpers over {@link Connection}:
 * {@link #findDocuments(Connection, CollectionRef, FindSpec)} for bounded queries,
 * {@link #aggregateDocuments(Connection, CollectionRef, AggregateSpec)} for
 * aggregation pipelines, and the
 * {@code listDatabaseSizes} / {@code countCollections} / {@code collStatsDocument}
 * probes.
 */
public final class CollectionOps {

    /**
     * Upper bound for reading a database-stats future; databaseSize only calls get on a future
     * that already reports done, so the get returns at once.
     */
    private static final int LOOKUP_TIMEOUT_MS = 100;
    /**
     * Passed by collStatsDocument to ConnectionCache.getCollectionStats as its timeout argument;
     * the name gives it in milliseconds.
     */
    private static final int STATS_TIMEOUT_MS = 5_000;

    private CollectionOps() {}

    /**
     * Builds the find with filter, projection, sort, skip, limit and maxTime from spec, then
     * drains the cursor into a list. The loop stops when the cursor is exhausted or
     * pagination.allowsMore rejects the current count, so the page is capped on the client side as
     * well as by the server-side limit.
     */
    public static List findDocuments(Connection connection, CollectionRef ref, FindSpec spec) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");
        Objects.requireNonNull(spec, "spec must not be null");

        var pagination = spec.pagination();
        var cmd = CollectionQuery.forCollection(connection, ref.database(), ref.collection())
            .find(spec.filter(), spec.projection())
            .sort(spec.sort())
            .skip(pagination.skip())
            .limit(pagination.limit())
            .maxTime(spec.timeout().value());

        List result = new ArrayList<>(pagination.limit());
        try {
            while (cmd.hasNext() && pagination.allowsMore(result.size())) {
                result.add(cmd.nextDocument());
            }
        } finally {
            // The close runs in finally so the cursor is released even when nextDocument throws;
            // the exception still propagates to the caller.
            cmd.close();
        }
        return result;
    }

    /**
     * Reuses the same CollectionQuery chain as findDocuments, applying spec's filter, projection
     * and sort before handing the pipeline to aggregate, whose list is returned directly; no null
     * or exception handling happens here.
     */
    public static List<Document> aggregateDocuments(Connection connection, CollectionRef ref, AggregateSpec spec) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");
        Objects.requireNonNull(spec, "spec must not be null");

        return CollectionQuery.forCollection(connection, ref.database(), ref.collection())
            .find(spec.filter(), spec.projection())
            .sort(spec.sort())
            .aggregate(spec.pipeline());
    }

    /**
     * Reports one DatabaseSize per name from getDatabaseNames, in that order, reading sizes from
     * the cache; a null name list yields an empty list. The third argument is true only when the
     * size read is exactly 0, so an unknown size of -1 is not flagged.
     */
    public static List<DatabaseSize> listDatabaseSizes(Connection connection) {
        Objects.requireNonNull(connection, "connection must not be null");

        List<String> dbNames = connection.getDatabaseNames();
        if (dbNames == null) {
            return Collections.emptyList();
        }
        var cache = connection.getCache();
        List<DatabaseSize> out = new ArrayList<>(dbNames.size());
        for (String db : dbNames) {
            long bytes = databaseSize(cache, db);
            out.add(new DatabaseSize(db, bytes, bytes == 0));
        }
        return out;
    }

    /**
     * Returns -1 when there is no future, the future is not finished, the stats are null, no
     * numeric size field exists or the future failed, so it does not wait on pending stats.
     * sizeOnDisk is preferred and storageSize is the fallback: stats holding only storageSize 8192
     * as an Integer return 8192.
     */
    private static long databaseSize(ConnectionCache cache, String db) {
        ListenableFuture future = cache.getDatabaseStats(db);
        if (future == null || !future.isDone()) {
            return -1L;
        }
        try {
            var stats = (ResultDocument) future.get(LOOKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (stats == null) {
                return -1L;
            }
            Object size = stats.getValue("sizeOnDisk");
            if (size instanceof Number n) {
                return n.longValue();
            }
            Object storage = stats.getValue("storageSize");
            return storage instanceof Number n ? n.longValue() : -1L;
        } catch (TimeoutException | ExecutionException | InterruptedException e) {
            return -1L;
        }
    }

    /**
     * Any exception from listCollections gives an empty OptionalLong, so a failed lookup stays
     * distinct from a database with zero collections.
     */
    public static OptionalLong countCollections(Connection connection, String database) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(database, "databaseName must not be null");
        try {
            var infos = DataAccess.getInstance().listCollections(connection, database);
            return OptionalLong.of(infos.size());
        } catch (Exception e) {
            return OptionalLong.empty();
        }
    }

    /**
     * Returns the first element of the cache's stats pair, cast to ResultDocument. Null comes back
     * both when the connection has no cache and when the cache returns no pair, and
     * collStatsOutcome treats null as statistics not available.
     */
    public static ResultDocument collStatsDocument(Connection connection, CollectionRef ref) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");

        var cache = connection.getCache();
        if (cache == null) {
            return null;
        }
        Pair result = cache.getCollectionStats(ref.database(), ref.collection(), STATS_TIMEOUT_MS);
        return result != null ? (ResultDocument) result.getFirst() : null;
    }

    /**
     * Returns the collection's index definitions.
     */
    public static List listIndexes(Connection connection, CollectionRef ref) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");
        // Unlike listIndexesOutcome, exceptions from DataAccess are not caught here and reach the
        // caller.
        return DataAccess.getInstance()
            .listIndexes(connection, ref.database(), ref.collection());
    }

    /**
     * Bundles every collection-scoped diagnostic (storage stats, index
     * definitions, per-index usage, document sample) into a single
     * {@link CollectionReport}. Each underlying call is wrapped so a
     * single failure does not prevent the others from running; failure
     * messages are collected into the report.
     */
    public static CollectionReport collectionReport(Connection connection, CollectionRef ref, int sampleSize) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");

        // Each step below runs whatever the earlier ones returned, so this list collects up to
        // four messages in the order stats, indexes, index usage, sample. sampleSize is passed
        // unchecked to both $sample and the find fallback.
        List failures = new ArrayList<>();

        var stats = collStatsOutcome(connection, ref);
        if (stats.isFailure()) failures.add(stats.getError());

        var indexes = listIndexesOutcome(connection, ref);
        if (indexes.isFailure()) failures.add(indexes.getError());

        var indexStats = indexStatsOutcome(connection, ref);
        if (indexStats.isFailure()) failures.add(indexStats.getError());

        var sample = sampleCollection(connection, ref, sampleSize);
        if (sample.isFailure()) failures.add(sample.getError());

        return new CollectionReport(
            stats.getValue(),
            indexes.getValue(),
            indexStats.getValue(),
            sample.getValue(),
            Collections.unmodifiableList(failures));
    }

    /**
     * Because collStatsDocument returns null for a missing cache as well as for missing stats,
     * both cases produce the same failure text.
     */
    private static Outcome<CollectionStorageStats> collStatsOutcome(Connection connection, CollectionRef ref) {
        var doc = collStatsDocument(connection, ref);
        if (doc == null) {
            return Outcome.failure("collStats: statistics not available");
        }
        return Outcome.success(toCollectionStorageStats(doc));
    }

    /**
     * Every field goes through longField, so an absent or non-numeric value becomes 0 and cannot
     * be told apart from a real zero. Fractional values are truncated: an avgObjSize of 312.8
     * becomes 312.
     */
    private static CollectionStorageStats toCollectionStorageStats(ResultDocument stats) {
        return new CollectionStorageStats(
            longField(stats, "storageSize"),
            longField(stats, "totalIndexSize"),
            longField(stats, "avgObjSize"),
            longField(stats, "freeStorageSize"),
            longField(stats, "count"));
    }

    private static long longField(ResultDocument doc, String name) {
        Object value = doc.getValue(name);
        return value instanceof Number n ? n.longValue() : 0L;
    }

    /**
     * Same DataAccess call as listIndexes, but server command errors are translated by
     * describeCommandError and any other exception becomes a failure prefixed with "listIndexes:
     * ".
     */
    private static Outcome<List> listIndexesOutcome(Connection connection, CollectionRef ref) {
        try {
            return Outcome.success(DataAccess.getInstance().listIndexes(connection, ref.database(), ref.collection()));
        } catch (MongoCommandException e) {
            return Outcome.failure(describeCommandError("listIndexes", e));
        } catch (Exception e) {
            return Outcome.failure("listIndexes: " + e.getMessage());
        }
    }

    /**
     * Runs {@code $indexStats} against {@code ref} and returns each entry as a
     * raw {@link Document}. Returns an insufficient-permissions failure when the
     * server rejects the command with code 13.
     */
    public static Outcome<List<Document>> indexStatsOutcome(Connection connection, CollectionRef ref) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");
        try {
            // The single-stage pipeline sends $indexStats with an empty spec. Iteration happens
            // inside the try, so errors raised while fetching results are caught as well as those
            // from building the aggregate.
            AggregateIterable<Document> agg = connection
                .getDatabase(ref.database())
                .getCollection(ref.collection())
                .aggregate(List.of(new Document("$indexStats", new Document())));
            List<Document> stats = new ArrayList<>();
            for (Document stat : agg) {
                stats.add(stat);
            }
            return Outcome.success(stats);
        } catch (MongoCommandException e) {
            return Outcome.failure(describeCommandError("$indexStats", e));
        } catch (Exception e) {
            return Outcome.failure("$indexStats: " + e.getMessage());
        }
    }

    /**
     * Samples up to {@code size} documents from {@code ref}.
     *
     * <p>Uses {@code $sample} via aggregation when available. Falls back to
     * {@code find().limit(size)} when {@code $sample} fails.
     */
    public static Outcome<List<Document>> sampleCollection(Connection connection, CollectionRef ref, int size) {
        Objects.requireNonNull(connection, "connection must not be null");
        Objects.requireNonNull(ref, "ref must not be null");
        MongoCollection<Document> coll =
            connection.getDatabase(ref.database()).getCollection(ref.collection());

        // Any $sample failure, including permission errors, triggers the fallback, and only the
        // fallback's outcome is returned, so the $sample failure text never reaches
        // collectionReport. The fallback takes the first documents in the collection's natural
        // order rather than a random sample.
        var outcome = sampleWithAggregate(coll, size);
        if (!outcome.isFailure()) {
            return outcome;
        }
        // $sample failed — fall back to find().limit()
        return sampleWithFind(coll, size);
    }

    /**
     * A MongoCommandException is logged at debug level with its error code and yields a fixed
     * message; other exceptions keep their message. sampleCollection uses either failure only as
     * the signal to fall back.
     */
    private static Outcome<List<Document>> sampleWithAggregate(MongoCollection<Document> coll, int size) {
        try {
            AggregateIterable<Document> agg =
                coll.aggregate(List.of(new Document("$sample", new Document("size", size))));
            List<Document> batch = new ArrayList<>();
            for (Document doc : agg) {
                batch.add(doc);
            }
            return Outcome.success(batch);
        } catch (MongoCommandException e) {
            Logger.debug("$sample not available ({}), falling back to find().limit()", e.getErrorCode());
            return Outcome.failure("$sample not available");
        } catch (Exception e) {
            Logger.debug("$sample failed: {}", e.getMessage());
            return Outcome.failure("$sample failed: " + e.getMessage());
        }
    }

    /**
     * Its "Schema sampling: " text is what collectionReport records when both sampling paths fail.
     */
    private static Outcome<List<Document>> sampleWithFind(MongoCollection<Document> coll, int size) {
        try {
            List<Document> batch = new ArrayList<>();
            FindIterable<Document> iter = coll.find().limit(size);
            for (Document doc : iter) {
                batch.add(doc);
            }
            return Outcome.success(batch);
        } catch (Exception e) {
            return Outcome.failure("Schema sampling: " + e.getMessage());
        }
    }

    /**
     * Codes in this set are reported as not supported without the server's message; this check
     * runs before the UNAUTHORIZED_CODE check.
     */
    private static final Set<Integer> NOT_SUPPORTED_CODES = Set.of(115, 8000, 40324);
    private static final int UNAUTHORIZED_CODE = 13;

    /**
     * Builds a message prefixed with the operation name: codes in NOT_SUPPORTED_CODES give a
     * not-supported text, code 13 gives insufficient permissions, and any other code keeps the
     * server's error message. For example, code 13 from $indexStats yields "$indexStats:
     * insufficient permissions".
     */
    private static String describeCommandError(String operation, MongoCommandException e) {
        int code = e.getErrorCode();
        if (NOT_SUPPORTED_CODES.contains(code)) {
            return operation + ": command not supported on this MongoDB deployment";
        }
        if (code == UNAUTHORIZED_CODE) {
            return operation + ": insufficient permissions";
        }
        return operation + ": " + e.getErrorMessage();
    }
}
