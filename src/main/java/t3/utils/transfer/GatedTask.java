/*
 * Holds a tracked task back until release() is called, then runs it on the thread that called
 * run(). Status queries and cancel() are passed straight to the wrapped task. run() waits on a
 * private lock while blocked is true, and release() clears the flag and wakes every waiter. The
 * DocumentsView is only stored and returned to callers.
 */
package t3.utils.transfer;

import t3.utils.docsview.DocumentsView;
import t3.utils.docsview.TrackedTask;

public class GatedTask implements TrackedTask {

    private final TrackedTask delegate;
    private final DocumentsView documentsView;

    private final Object lock = new Object();
    /**
     * Starts true, so run() blocks. If release() is called before run(), the loop sees false and
     * the task starts at once.
     */
    private volatile boolean blocked = true;

    public GatedTask(TrackedTask delegate, DocumentsView documentsView) {
        this.documentsView = documentsView;
        this.delegate = delegate;
    }

    public void release() {
        synchronized (lock) {
            blocked = false;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (lock) {
            // The flag is checked again after each wake-up, so a spurious wake-up does not start
            // the task early.
            while (blocked) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends run() with a RuntimeException, and the
                    // delegate never runs.
                    throw new RuntimeException(e);
                }
            }
        }
        delegate.run();
    }

    @Override
    public boolean isStarted() {
        return delegate.isStarted();
    }

    @Override
    public boolean isFinished() {
        return delegate.isFinished();
    }

    @Override
    public void cancel() {
        // Cancelling while gated only reaches the delegate; the gate stays shut until release().
        delegate.cancel();
    }

    @Override
    public long getTotalSize() {
        return delegate.getTotalSize();
    }

    @Override
    public long getTransferredSize() {
        return delegate.getTransferredSize();
    }

    public DocumentsView getDocumentsView() {
        return documentsView;
    }
}
