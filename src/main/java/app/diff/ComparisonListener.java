package app.diff;

import app.comparison.ComparisonResult;

/**
 * Every callback is a no-op by default, so a listener overrides only what it needs.
 * DocumentComparison calls onComplete even after a failure.
 */
public interface ComparisonListener {
    default void onStart() {
    } // Called when comparison begins

    /**
     * Called periodically during comparison processing to report progress
     * @param currentCnt Number of documents processed so far
     * @param totalDocs Total number of documents that will be processed
     */
    default void onProgress(long currentCnt, long totalDocs) {
    }

    /**
     * Called when comparison completes, fails or is cancelled
     * @param result Final comparison result containing matches and mismatches
     * @param cancelled Whether comparison was cancelled before completion
     */
    default void onComplete(ComparisonResult result, boolean cancelled) {
    }

    // Called to indicate current stage of multi-stage comparison
    default void onStage(String stage) {
    }

    // Called to report document counts in source and target collections
    default void onCounts(long sourceCnt, long targetCnt) {
    }
}
