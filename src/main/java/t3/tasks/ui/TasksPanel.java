/*
 * Shows every task record in a six-column table, with three buttons beneath it that run, cancel or
 * remove each selected record. The table reloads from TaskRecord.all() in four cases: when the
 * record listener fires, after each button action, on creation, and once a second through a
 * display timer while any record is running. The listener is removed again when the panel is
 * disposed.
 */
package t3.tasks.ui;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.tasks.TaskRecord;
import t3.utils.swt.DisplayUtils;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The content of the Tasks tab: the tasks the program started, a row each with its kind, name,
 * state, progress, last message and log file; the selected ones can be run again, cancelled or
 * removed.
 */
public class TasksPanel extends Composite {

    private static final String[] TITLES = {"Kind", "Name", "State", "Progress", "Message", "Log"};

    private final TableViewer viewer;
    /**
     * True while a one-second timer is pending, so refreshes made in the meantime do not schedule
     * a second one.
     */
    private boolean ticking;
    /**
     * Kept in a field so the same object can be removed on dispose. It hands refresh to
     * DisplayUtils.asyncExec with this panel instead of running it in place.
     */
    private final Runnable listener = () -> DisplayUtils.asyncExec(this, this::refresh);

    private TasksPanel(Composite parent) {
        super(parent, SWT.NONE);
        // Three columns let the three buttons sit side by side in one row under the table, which
        // spans all three columns.
        setLayout(new GridLayout(3, false));
        viewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        for (int i = 0; i < TITLES.length; i++) {
            // A copy of the loop index, fixed for this column's label provider.
            int column = i;
            TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
            col.getColumn().setText(TITLES[i]);
            // Name, Message and Log are 260 pixels wide; Kind, State and Progress are 100.
            col.getColumn().setWidth(i == 1 || i >= 4 ? 260 : 100);
            col.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return cell((TaskRecord) element, column);
                }
            });
        }
        button("Run Again", TaskRecord::run);
        button("Cancel", TaskRecord::cancel);
        button("Remove", TaskRecord::remove);
        TaskRecord.addListener(listener);
        addDisposeListener(e -> TaskRecord.removeListener(listener));
        refresh();
    }

    /** The panel for a tab of the tab area. */
    public static TasksPanel create(ImageLoader image) {
        return new TasksPanel(image);
    }

    /** Shows the tasks as they stand now, and again each second while one runs, for its progress. */
    public void refresh() {
        // Timer and listener callbacks can still arrive after disposal, when the table must not be
        // touched.
        if (!isDisposed()) {
            viewer.setInput(TaskRecord.all());
            if (!ticking && TaskRecord.all().stream().anyMatch(task -> task.getState() == TaskRecord.State.RUNNING)) {
                ticking = true;
                // Each tick clears the flag and refreshes. That refresh schedules the next tick
                // only if a task is still running, so the ticking stops by itself once none runs.
                getDisplay().timerExec(1000, () -> {
                    ticking = false;
                    refresh();
                });
            }
        }
    }

    private static String cell(TaskRecord task, int column) {
        switch (column) {
            case 0: return task.getKind();
            case 1: return task.getName();
            case 2: return task.getState().toString();
            case 3: return task.getProgress();
            case 4: return task.getMessage();
            // Column 5 is the log file; a task without one shows an empty cell.
            default: return task.getLogFile() == null ? "" : task.getLogFile().toString();
        }
    }

    /** A button that acts on each selected task. */
    private void button(String text, java.util.function.Consumer<TaskRecord> action) {
        Button button = new Button(this, SWT.PUSH);
        button.setText(text);
        button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            for (Object task : ((IStructuredSelection) viewer.getSelection()).toList()) {
                action.accept((TaskRecord) task);
            }
            // Reloads at once so the table shows the states the actions left behind.
            refresh();
        }));
    }
}
