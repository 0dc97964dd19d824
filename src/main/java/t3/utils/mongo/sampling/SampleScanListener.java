/*
 * Callbacks that SampleScanTask calls with the scan job holding whatever documents were read
 * before the run ended.
 */
package t3.utils.mongo.sampling;

import t3.utils.ScanJob;

/**
 * Told how a sampling job ended, on the job's thread.
 */
public interface SampleScanListener {
    void onFinished(ScanJob job);

    void onInterrupted(ScanJob job);

    void onFailed(ScanJob job, Throwable e);
}
