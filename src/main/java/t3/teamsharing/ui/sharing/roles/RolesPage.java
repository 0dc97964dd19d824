/*
 * A wizard page that lists a shared folder's members in a table and lets the role column be edited
 * in place, using a read-only combo of all ShareRole constants. Subclasses fill items in
 * loadMembers, which createControl calls before building the table. The edited rows are read back
 * with getSelectedRoles. The static applyRoles sends a list of roles to the sharing service one
 * member at a time.
 */
package t3.teamsharing.ui.sharing.roles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.sharing.model.ShareRecord;
import t3.sharing.ShareRole;
import app.sharing.model.SharedFolder;
import t3.m.c.sharing.SharedFolderItem;
import t3.sharing.explorer.ShareItem;
import t3.sharing.explorer.SharingClient;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * The members of a shared folder, one row each with its name, e-mail and role; the role can be
 * changed in the row.
 */
public abstract class RolesPage extends WizardPage {

    /**
     * The constant names in declaration order, so a combo index equals the role's ordinal;
     * getValue and setValue depend on this match.
     */
    private static final String[] RIGHTS = Arrays.stream(ShareRole.values()).map(Enum::name).toArray(String[]::new);

    /**
     * The table's input; each row edits its own item in place.
     */
    protected final List<SharedFolderItem> items = new ArrayList<>();
    private TableViewer viewer;

    protected RolesPage(String title) {
        super(title, title, null);
    }

    /** Fills {@link #items} with the folder's members. */
    protected abstract void loadMembers();

    @Override
    public void createControl(Composite parent) {
        // Members must be loaded before setInput below, or the table starts empty.
        loadMembers();
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        column("Name", 160, SharedFolderItem::getLabel);
        column("E-mail", 200, SharedFolderItem::getDescription);
        column("Role", 100, item -> item.getPermission().name()).setEditingSupport(new EditingSupport(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return new ComboBoxCellEditor(viewer.getTable(), RIGHTS, SWT.READ_ONLY);
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                // The combo's selection index, which is the role's ordinal.
                return ((SharedFolderItem) element).getPermission().ordinal();
            }

            // Maps the chosen index back through ShareRole.values(). It then redraws only this
            // row, so its Role cell shows the new name.
            @Override
            protected void setValue(Object element, Object value) {
                ((SharedFolderItem) element).setPermission(ShareRole.values()[(Integer) value]);
                viewer.update(element, null);
            }
        });
        viewer.setInput(items);
        setControl(viewer.getTable());
    }

    private TableViewerColumn column(String title, int width, Function<SharedFolderItem, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> text.apply((SharedFolderItem) e)));
        return column;
    }

    public void setEnabled(boolean enabled) {
        // getControl returns the table, so this works only after createControl.
        getControl().setEnabled(enabled);
    }

    /** The members with the roles the rows hold now. */
    public List<ShareRecord> getSelectedRoles() {
        // One ShareRecord per row, made through SharedFolderItem.copy, in row order.
        return items.stream().map(SharedFolderItem::copy).toList();
    }

    /** Sends each member's role to the service for the verified account (see the other form). */
    public static boolean applyRoles(SharedFolder folder, List<ShareRecord> roles, Consumer<Exception> onError, Shell shell) {
        return applyRoles(null, folder, roles, onError, shell);
    }

    /**
     * Sends each member's role to the service through the client (null: the verified account's). A
     * failure is handed to onError and shown, and the remaining members are still sent.
     *
     * @return Whether every role was sent.
     */
    public static boolean applyRoles(SharingClient client, SharedFolder folder, List<ShareRecord> roles,
            Consumer<Exception> onError, Shell shell) {
        // Stays true for an empty list, in which case nothing is sent.
        boolean applied = true;
        for (ShareRecord role : roles) {
            // A null client is replaced by ShareItem.INSTANCE.getClient(), looked up again for
            // each member. Any exception, runtime ones included, is logged, passed to onError and
            // shown in its own error dialog before the loop goes on. So three failures give three
            // dialogs and a false result.
            try {
                (client != null ? client : ShareItem.INSTANCE.getClient()).setMemberRole(folder.getId(), role.getEmail(), role.getRight());
            } catch (Exception e) {
                Logger.error(e, "Role of {} in {} not changed", role.getEmail(), folder.getName());
                onError.accept(e);
                ErrorDialogs.showError(shell, "Manage roles", "The role of " + role.getEmail() + " could not be changed.", e);
                applied = false;
            }
        }
        return applied;
    }
}
