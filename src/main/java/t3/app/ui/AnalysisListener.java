/*
 * Receives an analysis screen's updates; percent runs from 0 to 100 and the elapsed time is in
 * milliseconds.
 */
package t3.app.ui;

import t3.app.stats.CollectionStats;

/**
 * Screen that shows a schema analysis: told its progress and its result on the UI thread.
 */
public interface AnalysisListener {
    void onResult(CollectionStats stats);

    void onProgress(int percent, long elapsedMillis);
}
