/*
 * Hands each task to an executor inside a wrapper that catches whatever it throws. Success is left
 * to the task itself, which reports it through its own callback.
 */
package t3.utils.common.tasks;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pmw.tinylog.Logger;

/**
 * Runs background tasks off the display thread.
 */
public final class TaskRunner {
    /**
     * Threads are made as needed and reused when idle, named background-task-0, background-task-1
     * and so on. They are daemons, so they never keep the JVM running.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("background-task-%d").setDaemon(true).build());

    private TaskRunner() {
    }

    /**
     * Runs the task on the executor, or on the shared background threads when it is null. Anything
     * the task throws is logged and handed to the callback's failure consumer.
     */
    public static void submit(BackgroundTask task, Executor executor, ResultCallback<?> callback) {
        (executor != null ? executor : POOL).execute(() -> {
            try {
                task.execute();
            } catch (Throwable ex) {
                Logger.error(ex, "Background task failed: " + task.getClass().getSimpleName());
                callback.setFailure(ex);
            }
        });
    }
}
