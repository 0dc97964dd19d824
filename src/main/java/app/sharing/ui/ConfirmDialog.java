/*
 * Confirmation step before saving. It shows a wrapped message and two client buttons whose
 * listeners are given this dialog, so they can set its return code and result.
 */
package app.sharing.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether to save the changes and go on: "Save and continue" closes with return code 0 and
 * {@link DialogResult#SaveAndContinue}, "Cancel" with 1 and no result.
 */
class ConfirmDialog extends Dialog {

    private final String message;
    /**
     * Package-visible so the same-package listeners can record the outcome. Read it after open()
     * to tell a save from a cancel.
     */
    DialogResult result;

    ConfirmDialog(Shell shell, String message) {
        super(shell);
        this.message = message;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText(message);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Made the default button, so Enter picks save.
        Button save = createButton(parent, IDialogConstants.CLIENT_ID, "Save and continue", true);
        save.addSelectionListener(new SaveAndContinueListener(this));
        Button cancel = createButton(parent, IDialogConstants.CLIENT_ID + 1, IDialogConstants.CANCEL_LABEL, false);
        cancel.addSelectionListener(new CancelButtonListener(this));
    }

    @Override
    protected void setReturnCode(int code) {
        // Overridden so the protected method can be reached from this package's listener classes.
        super.setReturnCode(code);
    }
}
