/*
 * The job ends each run by calling these with the stats gathered so far, including partial stats
 * after a cancel or a failure.
 */
package t3.app.analysis.job;

import t3.app.stats.CollectionStats;

/**
 * Told by an analysis job how it ended, on the job's thread.
 */
public interface AnalysisObserver {
    void onComplete(CollectionStats stats);

    void onStatus(CollectionStats stats, String text);

    void onFailure(CollectionStats stats, String text, Throwable e);
}
