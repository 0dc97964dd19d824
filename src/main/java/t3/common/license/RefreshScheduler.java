/*
 * Holds one global task on a single-thread executor whose daemon thread never keeps the JVM alive.
 * Both methods synchronize on the singleton, so cancelling the old task and storing the new one
 * happen as one step.
 */
package t3.common.license;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import t3.utils.NamedThread;

/**
 * Runs {@link LicenseManager#refresh()} at once and then at a fixed interval, on one daemon thread,
 * until stopped.
 */
public final class RefreshScheduler {

    private static final RefreshScheduler INSTANCE = new RefreshScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        NamedThread thread = new NamedThread(task, "licence-refresh");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> refreshes;

    private RefreshScheduler() {
    }

    public static RefreshScheduler instance() {
        return INSTANCE;
    }

    /** Replaces any earlier schedule. */
    public synchronized void schedule(Duration interval) {
        stop();
        // Zero initial delay runs a refresh at once, and the fixed delay counts from the end of
        // each run, so runs never overlap. A zero or negative interval makes this throw. An
        // exception thrown by a refresh ends the schedule without notice.
        refreshes = executor.scheduleWithFixedDelay(() -> LicenseManager.getInstance().refresh(), 0,
                interval.toMillis(), TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (refreshes != null) {
            // Passing false lets a refresh already running finish; the executor stays up for later
            // schedules.
            refreshes.cancel(false);
            refreshes = null;
        }
    }
}
