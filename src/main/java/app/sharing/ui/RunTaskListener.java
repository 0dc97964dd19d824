package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.usage.UsageLogger;

/**
 * Logs usage with true as the last flag and then calls run on the task runner, unlike
 * ExecuteTaskListener's execute.
 */
class RunTaskListener extends SelectionAdapter {
    final TaskContext taskContext;
    final String taskName;

    RunTaskListener(TaskContext context, String taskName) {
        this.taskContext = context;
        this.taskName = taskName;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        UsageLogger.INSTANCE.logRunTaskUnits(taskContext.runner.getTask().getType(), taskName, true);
        taskContext.runner.run();
    }
}
