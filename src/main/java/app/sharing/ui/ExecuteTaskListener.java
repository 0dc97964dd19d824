package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.usage.UsageLogger;

/**
 * Logs usage with false as the last flag and then calls execute on the task runner;
 * RunTaskListener passes true and calls run instead.
 */
class ExecuteTaskListener extends SelectionAdapter {
    final TaskContext taskContext;
    final String taskName;

    ExecuteTaskListener(TaskContext context, String taskName) {
        this.taskContext = context;
        this.taskName = taskName;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        UsageLogger.INSTANCE.logRunTaskUnits(taskContext.runner.getTask().getType(), taskName, false);
        taskContext.runner.execute();
    }
}
