/*
 * Single-page wizard for managing user roles on a shared folder, which logs an analytics event
 * when created. When an admin finishes on the roles page, the selected roles are applied under a
 * busy cursor while the page is disabled. The outcome is then logged together with the class names
 * of any error causes.
 */
package t3.m.c.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import t3.eldanex.mongodb.app.SafeRunner;
import t3.sharing.ShareRole;
import app.sharing.model.SharedFolder;
import t3.teamsharing.ui.sharing.roles.RolesPage;
import t3.utils.analytics.Analytics;
import t3.utils.gui.dialog.WizardBase;

public class SharedFolderWizard extends WizardBase {

	private RolesPage rolesPage;
	private final SharedFolder sharedFolder;

	public SharedFolderWizard(SharedFolder sharedFolder) {
		this.sharedFolder = sharedFolder;
		Analytics.INSTANCE.logManageUserRoleForSharedFolderOpened();
	}

	@Override
	public void addPages() {

		// Cancels Return key traversal so pressing Enter does not activate the dialog's default
		// button.
		getShell().addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
			}
		});

		rolesPage = new RolesPageImpl(this, sharedFolder);
		addWizardPage(rolesPage);

	}

	@Override
	public boolean performFinish() {
		if (sharedFolder.getRole() == ShareRole.ADMIN) {
			IWizardPage currentPage = getContainer().getCurrentPage();
			if (currentPage instanceof RolesPage) {
				RolesPage rolesPage = (RolesPage) currentPage;
				rolesPage.setEnabled(false);
				// Starts false, so if applyRoleChanges never completes normally, finishing returns
				// false and the wizard stays open.
				AtomicBoolean result = new AtomicBoolean();
				BusyIndicator.showWhile(getShell().getDisplay(),
						() -> SafeRunner.run(() -> result.set(applyRoleChanges())));
				rolesPage.setEnabled(true);
				return result.get();
			}
		}
		// Non-admins, and a current page that is not a RolesPage, fall through to the base finish.
		return super.performFinish();
	}

	private boolean applyRoleChanges() {
		List<String> exceptions = new ArrayList<>();
		// Only exceptions with a cause are recorded, by the cause's class name.
		Consumer<Exception> onError = e -> {
			if (e.getCause() != null) {
				exceptions.add(e.getCause().getClass().getName());
			}
		};
		// Reads the roles from the page field created in addPages, not from the local variable in
		// performFinish.
		boolean result = RolesPage.applyRoles(sharedFolder, rolesPage.getSelectedRoles(), onError, getShell());
		Analytics.INSTANCE.logUserRoleChangedForSharedFolder(result, exceptions);
		return result;
	}
}
