/*
 * Serializes fixed-port servers with a single reentrant lock, logging the calling method and the
 * configured port on each acquire and release attempt.
 */
package t3.common.oidc.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcLocalServerConfig;

public class PortLock {

    private final ReentrantLock lock = new ReentrantLock();

    public boolean tryAcquire(int timeout, TimeUnit unit) throws InterruptedException {
        final String caller = callerName();
        final int port = OidcLocalServerConfig.getInstance().getPort();
        Logger.debug("Called by {}. Trying to lock port {}", caller, port);
        // Returns false if the timeout passes; on success the lock is held by this thread, which
        // alone can release it.
        boolean b = lock.tryLock(timeout, unit);
        Logger.debug("Called by {}. Lock acquired {}, port {}", caller, b, port);
        return b;
    }

    public void release() {
        final String caller = callerName();
        final int port = OidcLocalServerConfig.getInstance().getPort();
        Logger.debug("Called by {}. Trying to unlock, port {}", caller, port);
        // A release from a thread that holds no lock is ignored instead of throwing.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
            Logger.debug("Called by {}. Lock released, port {}", caller, port);
        }
    }

    private String callerName() {
        try {
            // Index 3 skips getStackTrace, callerName and tryAcquire or release, leaving the
            // method that called the lock.
            final var callerFrame = Thread.currentThread().getStackTrace()[3];
            return callerFrame.getClassName() + '.' + callerFrame.getMethodName() + "()";
        } catch (Exception e) {
            Logger.error(e);
            return "Unknown caller";
        }
    }
}
