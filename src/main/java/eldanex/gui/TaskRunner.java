package eldanex.gui;

import t3.utils.NamedThread;

/**
 * Starts the application's long tasks: each is prepared on the UI thread, then runs in a thread of
 * its own.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    /** Runs the export in the background once its checks pass and the user picked its folder. */
    public static void run(ExportTask task) {
        if (task.prepare()) {
            new NamedThread(task, "export").start();
        }
    }
}
