/*
 * A JFace input dialog whose only change is that the caller decides at construction whether the
 * user may resize it.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;

/**
 * A one-line input dialog whose value the validator checks as it is typed; it may be resizable.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

    private final boolean resizable;

    public InputDialog(Shell shell, String title, String message, String initialValue, IInputValidator validator,
            boolean resizable) {
        // The validator is handed to JFace, which checks the value as it changes and disables OK
        // while it returns an error message.
        super(shell, title, message, initialValue, validator);
        this.resizable = resizable;
    }

    @Override
    protected boolean isResizable() {
        // JFace asks this while creating the shell, so the choice made at construction fixes the
        // dialog's style.
        return resizable;
    }
}
