/*
 * A dialog shell that hands its area to a Content and lets that content decide, on OK, whether the
 * dialog may close. The constructor fixes the shell style, the help button and the title.
 * createDialogArea calls createControl once with the dialog area as parent, and okPressed closes
 * the dialog only when apply returns true.
 */
package t3.m.c.sharing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialog.ButtonAlignment;
import t3.utils.gui.dialogs.MenuStateFactory;

/**
 * A dialog around a content that draws its fields and does the dialog's work on OK; the dialog
 * closes only when the work succeeded.
 */
abstract class SharedFolderDialogBase extends MenuStateFactory {

    /** What the dialog shows and does. */
    interface Content {
        void createControl(Composite parent);

        /** Does the work on OK; false keeps the dialog open (the content has told the user why). */
        boolean apply(Shell shell);
    }

    private final Content content;
    private final ButtonAlignment buttonAlignment;

    /**
     * @param resizable Whether the user can resize the dialog.
     * @param help      Whether the dialog shows its help button.
     * @param modeless  Whether the rest of the program stays usable while it is open.
     */
    SharedFolderDialogBase(Shell shell, Content content, ButtonAlignment buttonAlignment, boolean resizable, boolean help,
            boolean modeless) {
        super(shell);
        this.content = content;
        this.buttonAlignment = buttonAlignment;
        // Example: resizable and modeless give DIALOG_TRIM | RESIZE | MODELESS; a dialog that is
        // not modeless blocks the whole application.
        setShellStyle(SWT.DIALOG_TRIM | (resizable ? SWT.RESIZE : 0) | (modeless ? SWT.MODELESS : SWT.APPLICATION_MODAL));
        setHelpAvailable(help);
        setTitle("Create shared folder");
    }

    Content getContent() {
        return content;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        content.createControl(area);
        return area;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control bar = super.createButtonBar(parent);
        ((GridData) bar.getLayoutData()).horizontalAlignment = buttonAlignment == ButtonAlignment.LEFT ? SWT.BEGINNING : SWT.END;
        return bar;
    }

    @Override
    protected void okPressed() {
        // When apply returns false, the dialog stays open with the user's input intact.
        if (content.apply(getShell())) {
            super.okPressed();
        }
    }
}
