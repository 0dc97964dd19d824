/*
 * Extends JFace's InputDialog with a stored value that is written into the text field only when
 * the dialog area is built. setInitialValue therefore has effect only when called before open.
 */
package t3.common.license.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A one-line input dialog with a title, whose value can be set before it opens.
 */
public class InputDialog2 extends InputDialog {

    private String initialValue = "";

    public InputDialog2(Shell shell, String title) {
        // Passes no message, an empty starting value and no validator; the value actually shown
        // comes from initialValue.
        super(shell, title, null, "", null);
    }

    public void setInitialValue(String value) {
        initialValue = value;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Control area = super.createDialogArea(parent);
        // Shows a null value as an empty field.
        getText().setText(initialValue == null ? "" : initialValue);
        return area;
    }
}
