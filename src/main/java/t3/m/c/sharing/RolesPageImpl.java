/*
 * The user-roles wizard page for one shared folder, titled after that folder, which fills the
 * inherited member list from the Team Sharing service.
 */
package t3.m.c.sharing;

import java.io.IOException;

import org.eclipse.jface.wizard.Wizard;
import org.pmw.tinylog.Logger;

import app.sharing.model.SharedFolder;
import t3.sharing.explorer.ShareItem;
import t3.teamsharing.ui.sharing.roles.RolesPage;

/**
 * The roles page of a shared folder, with the members the Team Sharing service lists for it.
 */
class RolesPageImpl extends RolesPage {

    private final SharedFolder sharedFolder;

    RolesPageImpl(Wizard wizard, SharedFolder sharedFolder) {
        super("Manage user roles of " + sharedFolder.getName());
        this.sharedFolder = sharedFolder;
        setWizard(wizard);
    }

    @Override
    protected void loadMembers() {
        // Clearing first makes a reload replace the member list. A read failure, checked or
        // unchecked, is logged and shown as the page's error message rather than thrown, and any
        // members added before it stay in the list.
        items.clear();
        try {
            ShareItem.INSTANCE.getMembers(sharedFolder.getId()).forEach(member -> items.add(new SharedFolderItem(member)));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Members of {} not read", sharedFolder.getName());
            setErrorMessage("The members could not be read: " + e.getMessage());
        }
    }
}
