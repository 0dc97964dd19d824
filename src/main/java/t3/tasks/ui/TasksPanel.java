package t3.tasks.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.tabs.ImageLoader;

/**
 * The content of the Tasks tab. Tasks are not part of this build yet, and the tab says so.
 */
public class TasksPanel extends Composite {

    private TasksPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        Label message = new Label(this, SWT.WRAP);
        message.setText("Tasks are not part of this build yet.");
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /** The panel for a tab of the tab area. */
    public static TasksPanel create(ImageLoader image) {
        return new TasksPanel(image);
    }
}
