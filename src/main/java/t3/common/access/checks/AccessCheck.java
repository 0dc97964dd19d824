/*
 * Gates a Team Sharing action in two steps: a verified token is required first, then, if a folder
 * id is given and that folder is known, the folder must still be accessible.
 */
package t3.common.access.checks;

import java.util.UUID;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.sharing.model.SharedFolder;
import t3.common.license.TokenStore;
import t3.sharing.folders.SharedFolderManager;

/**
 * The account check of Team Sharing actions: they need a verified account, and an action in a
 * shared folder needs the folder to be still reachable.
 */
public final class AccessCheck {

    private AccessCheck() {
    }

    /**
     * @param title    The action's title, e.g. "Create shared folder".
     * @param action   The action as a sentence part, e.g. "create a shared folder".
     * @param folderId The shared folder the action is in, or null.
     * @return Whether the action may go on; when the folder is no longer reachable the user is told.
     */
    public static boolean verifyAccess(Shell shell, String title, String action, String folderId) {
        if (!TokenStore.isVerified()) {
            // A refusal for lack of verification is only logged; no dialog is shown here.
            Logger.info("{}: refused, no verified account", title);
            return false;
        }
        // folderId must be a UUID string or fromString throws IllegalArgumentException; an unknown
        // folder gives null and the action goes on.
        SharedFolder folder = folderId == null ? null : SharedFolderManager.INSTANCE.getSharedFolder(UUID.fromString(folderId));
        if (folder != null && !folder.isAccessible()) {
            MessageDialog.openError(shell, title, "You can no longer " + action + " in the shared folder " + folder.getName() + ".");
            return false;
        }
        return true;
    }
}
