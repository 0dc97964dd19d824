/*
 * Builds a JFace dialog parented on the currently active shell and titled "Sign in". Its area
 * holds a wrapping SWT Link that carries the message and a read-only, bordered field that holds
 * the user code.
 */
package t3.common.oidc;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.DisplayUtils;

/**
 * Shows the device-code sign-in's message, whose link opens the verification page in the browser,
 * and the code to type there, which can be selected and copied.
 */
public class CodeDisplayDialog extends Dialog {

    private final String html;
    private final String userCode;

    /**
     * @param html     the message, with the verification page as an {@code <a href>} link
     * @param userCode the code the user types on that page
     */
    public CodeDisplayDialog(String html, String userCode) {
        // The active shell is the parent; when no shell is active it is null and the dialog has no
        // parent.
        super(Display.getDefault().getActiveShell());
        this.html = html;
        this.userCode = userCode;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Sign in");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Link message = new Link(area, SWT.WRAP);
        message.setText(html);
        // A click on any anchor in the message passes the whole Link widget to
        // DisplayUtils.openLink.
        message.addListener(SWT.Selection, e -> DisplayUtils.openLink(message));
        // Read-only, so the code can be selected and copied but not edited.
        Text code = new Text(area, SWT.READ_ONLY | SWT.BORDER);
        code.setText(userCode);
        return area;
    }
}
