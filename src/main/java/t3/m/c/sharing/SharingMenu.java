/*
 * Attaches a pop-up menu to the explorer tree with two items: one creates a shared folder, and one
 * opens the roles wizard for the selected shared folder.
 */
package t3.m.c.sharing;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.explorer.tree.TeamFolderNode;

/**
 * The explorer's Team Sharing menu: create a shared folder, and manage the user roles of the
 * shared folder chosen.
 */
public final class SharingMenu {

    private SharingMenu() {
    }

    public static void attach(TreeViewer viewer) {
        Menu menu = new Menu(viewer.getTree());
        MenuItem create = new MenuItem(menu, SWT.PUSH);
        create.setText("New shared folder...");
        create.addListener(SWT.Selection, e -> new CreateSharedFolderDialog().createSharedFolder(null));
        MenuItem roles = new MenuItem(menu, SWT.PUSH);
        roles.setText("Manage user roles...");
        roles.addListener(SWT.Selection, e -> {
            TeamFolderNode folder = (TeamFolderNode) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
            new WizardDialog(viewer.getTree().getShell(), new SharedFolderWizard(folder.getSharing())).open();
        });
        // The roles item is enabled only when the first selected element is a TeamFolderNode,
        // which keeps the cast in its listener from failing.
        menu.addListener(SWT.Show, e -> roles.setEnabled(
                ((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof TeamFolderNode));
        viewer.getTree().setMenu(menu);
    }
}
