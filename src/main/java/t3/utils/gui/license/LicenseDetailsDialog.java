/*
 * Shows one licence message's full text in a modal JFace dialog of its own. The static open builds
 * the dialog and opens it; JFace then calls configureShell for the title, createDialogArea for the
 * scrolling read-only text, and createButtonsForButtonBar for a single Close button. Closing it
 * changes nothing; the dialog only displays the text it was given.
 */
package t3.utils.gui.license;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the whole text of a licence message, read-only, in a dialog of its own.
 */
class LicenseDetailsDialog extends Dialog {

    private final String text;

    private LicenseDetailsDialog(Shell shell, String text) {
        super(shell);
        this.text = text;
    }

    /** Opens the dialog on the text and waits until it is closed. */
    static void open(Shell shell, String text) throws MalformedURLException, ExecutionException, InterruptedException {
        // A JFace dialog blocks by default, so this returns only once the user has closed the
        // window.
        new LicenseDetailsDialog(shell, text).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("License Details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // WRAP with only a vertical scroll bar breaks long lines to fit the width, so the user
        // reads by scrolling down rather than sideways.
        Text details = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        details.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints set the starting size of the text area at 420 by 160 pixels; the grab flags
        // let it grow with the shell.
        data.widthHint = 420;
        data.heightHint = 160;
        details.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button uses OK_ID and is the default button, so both a click and Enter close
        // the dialog through the standard OK path.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}
