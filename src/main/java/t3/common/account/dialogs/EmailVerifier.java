/*
 * Shows one informational dialog built from the action and feature texts, pointing the user to the
 * License Manager; it only informs and reports nothing back about the user's choice.
 */
package t3.common.account.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user that a feature needs a verified account and where to get one.
 */
public final class EmailVerifier {

    private EmailVerifier() {
    }

    /**
     * @param title The dialog's title.
     * @param action What the user wants to do, e.g. "receive Quick Share requests".
     * @param feature The feature's name.
     */
    public static void requestVerification(Shell shell, String title, String action, String feature) {
        MessageDialog.openInformation(shell, title, "To " + action + " you need to verify your email.\n\n"
                + "Sign in with a verified account in Help > License Manager to use " + feature + ".");
    }
}
