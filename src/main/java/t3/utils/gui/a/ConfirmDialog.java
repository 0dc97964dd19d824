/*
 * Asks an OK / Cancel question through a JFace toggle dialog and records a "Don't ask again"
 * answer in the program's Preferences, so a later call with the same key returns yes without
 * showing anything.
 */
package t3.utils.gui.a;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

import t3.utils.prefs.Preferences;

/**
 * An OK / Cancel confirmation with a "Don't ask again" box.
 */
public final class ConfirmDialog {

    private ConfirmDialog() {
    }

    /**
     * Asks the question, or answers yes without asking once the user has confirmed it with the box
     * ticked. That choice is kept in the preferences under the key; a cancel is never kept.
     *
     * @return Whether the user confirmed.
     */
    public static boolean confirm(Shell shell, String title, String message, String dontAskAgainKey) {
        Preferences preferences = Preferences.getInstance();
        // Once set, the flag short-circuits every later call with this key; the dialog is not
        // built at all.
        if (preferences.isDontAskAgain(dontAskAgainKey)) {
            return true;
        }
        // The box starts unticked, and no preference store or key is passed, so JFace itself
        // stores nothing; this method alone decides what is kept.
        MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell, title, message,
                "Don't ask again", false, null, null);
        boolean confirmed = dialog.getReturnCode() == IDialogConstants.OK_ID;
        // The box is honoured only with OK: ticking it and cancelling leaves the question to be
        // asked again.
        if (confirmed && dialog.getToggleState()) {
            preferences.setDontAskAgain(dontAskAgainKey);
        }
        return confirmed;
    }
}
