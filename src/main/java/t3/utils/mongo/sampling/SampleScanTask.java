/*
 * Runs one sampling pass on the calling thread: it opens the query, converts documents into a
 * fresh ScanJob and reports the job to the listener however the loop ends.
 */
package t3.utils.mongo.sampling;

import org.pmw.tinylog.Logger;

import t3.utils.ScanJob;
import t3.utils.connman.Connection;
import t3.utils.query.command.CollectionRef;
import t3.utils.transfer.DocumentConverter;

/**
 * Reads up to sampleSize documents of the query on the connection into a scan job, stopping when
 * its thread is interrupted, and tells the listener how it ended.
 */
public class SampleScanTask implements Runnable {
    private final Connection connection;
    private final CollectionRef query;
    private final SampleScanListener listener;
    private final int sampleSize;

    public SampleScanTask(Connection connection, CollectionRef query, SampleScanListener listener, int sampleSize) {
        this.connection = connection;
        this.query = query;
        this.listener = listener;
        this.sampleSize = sampleSize;
    }

    @Override
    public void run() {
        ScanJob job = new ScanJob();
        try {
            query.open(connection);
            int read = 0;
            // A sampleSize of zero or less means no limit; with 100, at most 100 documents are
            // read.
            while ((sampleSize <= 0 || read < sampleSize) && query.hasNext()) {
                // The flag is checked before each read, so an interrupt stops the loop at the next
                // document and the partial job goes to onInterrupted instead of onFinished.
                if (Thread.currentThread().isInterrupted()) {
                    listener.onInterrupted(job);
                    return;
                }
                job.add(DocumentConverter.convert(query.nextDocument()));
                read++;
            }
            listener.onFinished(job);
        } catch (RuntimeException e) {
            Logger.error(e, "Sampling " + query.getDescription() + " failed");
            listener.onFailed(job, e);
        } finally {
            // Runs on every exit, including a failed open, so the query is closed once per run.
            query.close();
        }
    }
}
