/*
 * Carries the runner a task dialog's buttons call to run the task in the dialog or execute it in
 * the background, with the task's type for logging.
 */
package app.sharing.ui;

/**
 * The task a task dialog's run buttons start.
 */
class TaskContext {

    /** A task's kind, as the usage log names it. */
    interface Task {
        String getType();
    }

    /** Runs a task in the dialog (run) or in the background (execute). */
    interface Runner {
        Task getTask();

        void run();

        void execute();
    }

    final Runner runner;

    TaskContext(Runner runner) {
        this.runner = runner;
    }
}
