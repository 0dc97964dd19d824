/*
 * A JFace dialog over one role, driven by RoleDialogMode. ADD_NEW_2_6 lets the name be typed,
 * EDIT_2_6 keeps the name fixed, and VIEW_2_6 makes every field read-only and saves nothing. init
 * and setRole must come before open, because the title and the fields read the role. Privileges
 * are edited as JSON text and parsed back on OK, and inherited roles are edited as a check table;
 * the save runs through UserManager, and a MongoException keeps the dialog open.
 */
package t3.eldanex.gui.users.roles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import eldanex.gui.UserManager;
import t3.utils.auth.model.PrincipalType;
import t3.utils.auth.model.RoleData;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Adds, edits or shows a role of a database: its name, its privileges (a JSON array of
 * {resource, actions}) and the roles it inherits. OK saves through the user manager, except in
 * view mode, and the dialog stays open when the server refuses.
 */
public class RoleDialog extends Dialog {

    /**
     * Indented JSON, so each privilege shows over several lines.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();

    private final UserManager userManager;
    private final RoleDialogMode mode;
    private Connection connection;
    private RoleData role;
    private RoleData result;
    private Text name;
    private Text privileges;
    private Table roles;

    public RoleDialog(Shell parent, UserManager userManager, RoleDialogMode mode) {
        super(parent);
        this.userManager = userManager;
        this.mode = mode;
    }

    public void init(Connection connection) {
        this.connection = connection;
    }

    /**
     * Sets the role shown; a new role gives its database and an empty name.
     */
    public void setRole(RoleData role) {
        this.role = role;
    }

    /**
     * @return The role as saved, or null when the dialog was cancelled or only showed the role.
     */
    public RoleData getResult() {
        return result;
    }

    /**
     * Any mode other than the two editing ones gets the view title.
     */
    private String title() {
        switch (mode) {
            case ADD_NEW_2_6:
                return "Add Role";
            case EDIT_2_6:
                return "Edit Role";
            default:
                return "View Role";
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title() + " - " + role.getDatabase());
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        // Only view mode is read-only; the name below is stricter and can be edited only when
        // adding.
        boolean editable = mode != RoleDialogMode.VIEW_2_6;

        label(area, "Role name:");
        name = new Text(area, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        name.setText(role.getName());
        name.setEditable(mode == RoleDialogMode.ADD_NEW_2_6);

        label(area, "Privileges:");
        privileges = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        privileges.setFont(JFaceResources.getTextFont());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 450;
        data.heightHint = 220;
        privileges.setLayoutData(data);
        // For two privileges the text is "[", the first privilege, ",", the second privilege and
        // "]", each on its own line; with no privileges it is "[", an empty line and "]", which
        // parses back to an empty list.
        privileges.setText(role.getPrivileges().stream().map(p -> p.toJson(JSON))
                .collect(Collectors.joining(",\n", "[\n", "\n]")));
        privileges.setEditable(editable);

        label(area, "Inherited roles:");
        roles = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 160;
        roles.setLayoutData(data);
        List<RoleData> inherited = role.getRoles();
        List<RoleData> all = new ArrayList<>();
        // In view mode the server is not asked for roles, so only the inherited ones are listed.
        if (editable) {
            try {
                all.addAll(userManager.listRoles(connection, role.getDatabase()));
            } catch (MongoException e) {
                Logger.warn(e, "Could not list the roles of {}", role.getDatabase());
            }
        }
        // The role itself is dropped from the listed roles so it is not offered as a role to
        // inherit from itself.
        all.remove(role);
        // Inherited roles that the server did not list, and in view mode all of them, are appended
        // so they stay checked; the matching uses RoleData.equals.
        inherited.stream().filter(r -> !all.contains(r)).forEach(all::add);
        for (RoleData r : all) {
            TableItem item = new TableItem(roles, SWT.NONE);
            item.setText(r.toString());
            item.setData(r);
            item.setChecked(inherited.contains(r));
        }
        // The table is disabled rather than hidden, so view mode still shows which roles are
        // inherited.
        roles.setEnabled(editable);
        return area;
    }

    private static void label(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    }

    @Override
    protected void okPressed() {
        // View mode closes as OK without saving, which leaves the result null.
        if (mode == RoleDialogMode.VIEW_2_6) {
            super.okPressed();
            return;
        }
        String roleName = name.getText().trim();
        if (roleName.isEmpty()) {
            ErrorDialogs.showError(getShell(), title(), "Enter a role name.");
            return;
        }
        // The save uses a new RoleData built from the fields, so a failed save leaves the shown
        // role unchanged; the database always comes from the shown role.
        RoleData saved = new RoleData(roleName, role.getDatabase());
        saved.setType(PrincipalType.USER);
        try {
            // Wrapping the text as the value of a privileges key lets Document.parse read a bare
            // array, so the key is always present.
            saved.setPrivileges(Document.parse("{privileges: " + privileges.getText() + "}")
                    .getList("privileges", Document.class, List.of()));
        } catch (JsonParseException | ClassCastException e) {
            ErrorDialogs.showError(getShell(), title(), "The privileges must be a JSON array of documents: " + e.getMessage());
            return;
        }
        saved.setRoles(Arrays.stream(roles.getItems()).filter(TableItem::getChecked)
                .map(item -> (RoleData) item.getData()).toList());
        try {
            // showWhile runs the save on this thread, so a MongoException from createRole or
            // updateRole is caught below.
            BusyIndicator.showWhile(getShell().getDisplay(), () -> {
                if (mode == RoleDialogMode.ADD_NEW_2_6) {
                    userManager.createRole(connection, saved);
                } else {
                    userManager.updateRole(connection, saved);
                }
            });
        } catch (MongoException e) {
            ErrorDialogs.showError(getShell(), title(), "Failed to save role \"" + roleName + "\".", e);
            return;
        }
        // Set only after a successful save, and before super.okPressed closes the dialog.
        result = saved;
        super.okPressed();
    }
}
