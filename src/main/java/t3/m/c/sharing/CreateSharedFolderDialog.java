/*
 * Dialog for creating a shared folder, 580 by 476 pixels with left-aligned buttons.
 * createSharedFolder opens it only after the team sharing feature check and an access check for
 * the given folder pass. open then shows a success toast naming the entered folder.
 */
package t3.m.c.sharing;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import t3.common.access.checks.AccessCheck;
import eldanex.gui.AppWindow;
import t3.common.account.AccountManager;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.gui.dialog.ButtonAlignment;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationLevel;

public class CreateSharedFolderDialog extends SharedFolderDialogBase {

	public CreateSharedFolderDialog() {
		super(AppWindow.getShell(), new SharedFolderSettings(), ButtonAlignment.LEFT, true, false, false);
		setDialogSize(580, 476);
	}

	private String getFolderName() {
		return ((SharedFolderSettings) getContent()).getNameField().getValue();
	}

	public int createSharedFolder(String folderId) {
		Shell shell = AppWindow.getShell();
		// If the feature check fails, the dialog is never opened and CANCEL is returned.
		if (!AppInfo.checkFeature(shell, Feature.TEAM_SHARING)) {
			return Window.CANCEL;
		}
		if (!AccessCheck.verifyAccess(shell, "Create shared folder", "create a shared folder", folderId)) {
			// The sign-in error appears only for users who are not authenticated; any denied
			// access returns CANCEL.
			if (!AccountManager.isAuthenticated()) {
				ErrorDialogs.showError(shell, "Team Sharing not available",
						"Team Sharing is currently only available to users of account-based licenses. Please sign in to an Acme Account"
								+ " which has a license associated with it.",
						false);
			}
			return Window.CANCEL;
		}

		return open();
	}

	@Override
	public int open() {
		int ret = super.open();
		// The toast shows only after OK, and the name comes from the settings content's name
		// field.
		if (ret == Window.OK) {
			NotificationManager.INSTANCE.showToast(AppWindow.getShell(), NotificationLevel.SUCCESS,
					"You have successfully created the shared folder " + getFolderName() + ".");
		}
		return ret;
	}
}
