/*
 * Pulls the count, average size and storage size out of a collStats answer into a
 * CollectionStatistics, and bounds the read rate assumed for a collection by its size. The class
 * has only static methods and cannot be made.
 */
package t3.utils.transfer.stats;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import t3.utils.CollectionStatistics;

/**
 * Reads the figures a batch size is estimated from out of a collStats answer.
 */
public final class StatisticsUtil {
    /**
     * The read rate assumed for a server, in KB/s.
     */
    private static final int ASSUMED_THROUGHPUT_KB = 1000;

    private StatisticsUtil() {
    }

    /**
     * The document count (Long), average document size in bytes (Integer) and storage size in KB
     * (Integer) of the pair that CollectionStatsReader.fetchStatistics gives. Null when the
     * statistics failed or tell no average size, as for an empty collection.
     */
    public static CollectionStatistics extract(Pair data) {
        // The statistics document must be the pair's first element; a null pair or anything else
        // there gives null.
        if (data == null || !(data.getFirst() instanceof Document)) {
            return null;
        }
        Document stats = (Document) data.getFirst();
        Object count = stats.get("count");
        Object averageSize = stats.get("avgObjSize");
        Object storageSize = stats.get("storageSize");
        // A missing count, or an average size that is missing or zero, gives null, so every result
        // has an averageSize of at least 1.
        if (!(count instanceof Number) || !(averageSize instanceof Number) || ((Number) averageSize).intValue() <= 0) {
            return null;
        }
        CollectionStatistics ds = new CollectionStatistics();
        ds.count = ((Number) count).longValue();
        ds.averageSize = ((Number) averageSize).intValue();
        // Bytes become whole KB by integer division, so 1500 bytes gives 1; a missing storageSize
        // gives 0.
        ds.storageSize = storageSize instanceof Number ? (int) (((Number) storageSize).longValue() / 1024) : 0;
        return ds;
    }

    /**
     * The KB/s a collection of this storage size is taken to be read at: the assumed server rate,
     * but no more than the whole collection (at least 1 KB) a second.
     */
    public static int throughputKb(int storageSizeKb) {
        // 200 KB gives 200, 5000 KB gives 1000, and 0 gives 1, so the result is never below 1.
        return Math.min(ASSUMED_THROUGHPUT_KB, Math.max(storageSizeKb, 1));
    }
}
