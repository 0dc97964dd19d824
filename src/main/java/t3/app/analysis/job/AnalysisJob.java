/*
 * Runs on a worker thread: it counts the matching documents to size the progress, iterates a
 * cursor that feeds each document into a CollectionStats, and ends by calling the observer. The
 * volatile counters let another thread poll getProgressPercent and getElapsedMillis while the job
 * runs, and cancel sets a flag that the read loop checks before each document.
 */
package t3.app.analysis.job;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import t3.app.AnalysisDelegate;
import t3.app.ContextItem;
import t3.app.stats.CollectionStats;

/**
 * Reads the documents of the analysed collection that the source's query picks (the newest by _id
 * when a sample size is given, otherwise all) and counts their fields and types. The job can be
 * cancelled between two documents; its observer is told the result, or the failure.
 */
public class AnalysisJob implements Runnable {
    private final ContextItem source;
    private final String analysisId;
    private final String name;
    private final AnalysisDelegate delegate;
    private final int sampleSize;
    private final boolean deep;
    private final AnalysisObserver observer;
    /**
     * Documents the job expects to read: the sample size capped by the match count, or the match
     * count; 0 until counted.
     */
    private volatile long total;
    private volatile long read;
    private volatile long started;
    private volatile long ended;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public AnalysisJob(ContextItem source, String analysisId, String name, AnalysisDelegate delegate, int sampleSize,
            boolean deep, AnalysisObserver observer) {
        this.source = source;
        this.analysisId = analysisId;
        this.name = name;
        this.delegate = delegate;
        this.sampleSize = sampleSize;
        this.deep = deep;
        this.observer = observer;
    }

    @Override
    public void run() {
        started = System.currentTimeMillis();
        CollectionStats stats = new CollectionStats(source.getCollection(), source.getQuery(), deep);
        Logger.debug("Schema analysis " + analysisId + " of " + name + " started");
        try {
            MongoCollection<Document> collection = source.getConnection().getDatabase(source.getDatabase())
                    .getCollection(source.getCollection());
            long count = collection.countDocuments(source.getQuery());
            // Example: sampleSize 1000 with 250 matches gives total 250; sampleSize 0 reads all
            // 250.
            total = sampleSize > 0 ? Math.min(sampleSize, count) : count;
            FindIterable<Document> documents = collection.find(source.getQuery());
            if (sampleSize > 0) {
                // Sorting on _id descending before the limit makes the sample the highest _id
                // values rather than whatever order the server returns.
                documents = documents.sort(new Document("_id", -1)).limit(sampleSize);
            }
            try (MongoCursor<Document> cursor = documents.iterator()) {
                // The flag is tested before each document, so a cancel ends the loop after the
                // current one, and try-with-resources still closes the cursor.
                while (!cancelled && cursor.hasNext()) {
                    stats.addDocument(cursor.next());
                    read++;
                }
            }
            // end runs before the observer is told, so isFinished is already true and the elapsed
            // time stops at this moment when the observer reads them.
            end();
            if (cancelled) {
                observer.onStatus(stats, "Analysis cancelled after " + read + " documents");
            } else {
                observer.onComplete(stats);
            }
        } catch (RuntimeException e) {
            end();
            if (cancelled) {
                // a cancel interrupts the read: the documents read so far are the result
                observer.onStatus(stats, "Analysis cancelled after " + read + " documents");
                return;
            }
            Logger.error(e, "Schema analysis of " + name + " failed");
            observer.onFailure(stats, "The schema analysis of " + name + " failed: " + e.getMessage(), e);
        }
    }

    private void end() {
        ended = System.currentTimeMillis();
        finished = true;
    }

    /** How much of the documents to read were read, from 0 to 100. */
    public int getProgressPercent() {
        // Example: read 50 of total 250 gives 20; with total 0 the value stays 0 until the job
        // finishes, then 100.
        return total <= 0 ? (finished ? 100 : 0) : (int) (read * 100 / total);
    }

    public long getElapsedMillis() {
        // 0 before run starts; while running, the time since start; once finished, fixed at ended
        // minus started.
        return started == 0 ? 0 : (finished ? ended : System.currentTimeMillis()) - started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        cancelled = true;
    }
}
