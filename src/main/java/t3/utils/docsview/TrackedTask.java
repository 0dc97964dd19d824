/*
 * Adds to Runnable the state a caller polls to show progress and a way to stop the job; the done
 * fraction is getTransferredSize over getTotalSize once the total is not negative.
 */
package t3.utils.docsview;

/**
 * A background job whose progress can be followed and which can be cancelled: a transfer of
 * documents, for example.
 */
public interface TrackedTask extends Runnable {

    boolean isStarted();

    boolean isFinished();

    /** Asks the task to stop; it stops at its next check. */
    void cancel();

    /** The size of the whole job, or a negative value while it is not known. */
    long getTotalSize();

    /** How much of the job is done, in the unit of getTotalSize. */
    long getTransferredSize();
}
