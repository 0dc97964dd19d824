/*
 * The root FieldStats of an analysis: its name is the collection, it has no parent, and each
 * addDocument increments both count and objectCount, so top-level field shares are taken against
 * the number of documents read.
 */
package t3.app.stats;

import org.bson.Document;

/**
 * The result of a schema analysis of a collection: the root of its field tree, counting the
 * documents analysed, with the query that picked them.
 */
public class CollectionStats extends FieldStats {
    private final Document query;
    private final boolean deep;
    private volatile boolean failed;

    public CollectionStats(String collection, Document query, boolean deep) {
        super(collection, null);
        this.query = query;
        this.deep = deep;
    }

    /** Counts one analysed document. */
    public synchronized void addDocument(Document document) {
        count++;
        recordFields(document, deep);
    }

    public Document getQuery() {
        return query;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
