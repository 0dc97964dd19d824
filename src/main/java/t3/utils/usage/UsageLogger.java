/*
 * Writes one tinylog info line per task run, through a single enum instance.
 */
package t3.utils.usage;

import org.pmw.tinylog.Logger;

/**
 * Records the use of task runs, in the application's log only: nothing is sent anywhere.
 */
public enum UsageLogger {
    INSTANCE;

    /**
     * @param foreground Whether the task ran in the dialog (run) rather than in the background
     *                   (execute).
     */
    public void logRunTaskUnits(String taskType, String taskName, boolean foreground) {
        // A foreground run gets an empty suffix, giving e.g. "Usage: task T 'N' run".
        Logger.info("Usage: task {} '{}' run{}", taskType, taskName, foreground ? "" : " in the background");
    }
}
