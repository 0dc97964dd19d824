/*
 * Runs the schema analysis on a list of sampled documents when constructed and keeps the result,
 * along with the sample size, the collection's total and how long the analysis took. The root
 * FieldStats treats the collection as one field whose values are the documents themselves.
 */
package t3.analyzer.stats;

import java.util.List;

import org.bson.Document;

/**
 * The schema of a collection as seen in a sample of its documents: the root field holds the
 * sampled documents' fields.
 */
public class CollectionStats {
    private final String database;
    private final String collection;
    private final int docsAnalyzed;
    private final long totalDocs;
    private final long durationMs;
    public final FieldStats rootField;

    /** Analyses the sample of the collection (which holds totalDocs documents). */
    public CollectionStats(String database, String collection, long totalDocs, List<Document> sample) {
        long start = System.currentTimeMillis();
        this.database = database;
        this.collection = collection;
        this.totalDocs = totalDocs;
        this.docsAnalyzed = sample.size();
        // Every document counts as a container, so the root's presence is 1 for a non-empty sample
        // and 0 for an empty one.
        this.rootField = new FieldStats(collection, sample, sample.size());
        // The duration covers only building rootField, as the sample is already in memory.
        this.durationMs = System.currentTimeMillis() - start;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public int getDocsAnalyzed() {
        return docsAnalyzed;
    }

    public long getTotalDocs() {
        return totalDocs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /** Whether the analysis stopped before its sample was read; a sample is read whole here. */
    public boolean isAborted() {
        return false;
    }
}
