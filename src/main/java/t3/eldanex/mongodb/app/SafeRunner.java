/*
 * Runs a Runnable and logs, rather than rethrows, any RuntimeException from it; Errors still reach
 * the caller.
 */
package t3.eldanex.mongodb.app;

import org.pmw.tinylog.Logger;

/**
 * Runs work whose failure must not escape to its caller (e.g. the UI thread): a failure is logged.
 */
public final class SafeRunner {

    private SafeRunner() {
    }

    public static void run(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            Logger.error(e, "Failed: {}", e.getMessage());
        }
    }
}
