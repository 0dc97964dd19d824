/*
 * A JFace dialog for a database user. init gives the connection and database, and setPassword can
 * load a stored user; both must come before open, because the shell title and the dialog area read
 * them. createDialogArea fills the name and password fields and a check table of roles. okPressed
 * checks the input, saves through UserManager on the UI thread under a busy cursor, and keeps the
 * dialog open on a MongoException. getResult then holds the saved user, built from the input
 * rather than read back from the server.
 */
package t3.eldanex.gui.users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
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
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Adds a user to a database, or edits one: its name, password and granted roles. OK saves through
 * the user manager and the dialog stays open when the server refuses.
 */
public class PrincipalDialog extends Dialog {

    /** True to add a user to the database's users, false to edit the user given to setPassword. */
    private final boolean group;
    private final UserManager userManager;
    /**
     * Set by init; createDialogArea and okPressed pass it to the user manager, so it must be set
     * before open.
     */
    private Connection connection;
    private String database;
    private UserData user;
    /**
     * Stays null until a save succeeds, so a cancelled or failed dialog gives null.
     */
    private UserData result;
    private Text name;
    private Text password;
    private Text confirm;
    private Table roles;

    public PrincipalDialog(Shell parent, boolean group, UserManager userManager) {
        super(parent);
        this.group = group;
        this.userManager = userManager;
    }

    public void init(Connection connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    /**
     * Fills the dialog with the stored user (its usersInfo document). Its password cannot be read
     * back: it is kept unless a new one is typed.
     */
    public void setPassword(Document details) {
        // A user set here makes the name read-only and pre-checks its granted roles; without one
        // the fields start empty.
        this.user = new UserData(details);
    }

    /**
     * @return The user as saved, or null when the dialog was cancelled.
     */
    public UserData getResult() {
        return result;
    }

    private String title() {
        return group ? "Add User" : "Edit User";
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title() + " - " + database);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "User name:", SWT.NONE);
        password = field(area, "Password:", SWT.PASSWORD);
        confirm = field(area, "Confirm password:", SWT.PASSWORD);
        // When editing, the name identifies the user and cannot change, and an empty password
        // field keeps the stored password.
        if (user != null) {
            name.setText(user.getName());
            name.setEditable(false);
            password.setMessage("unchanged");
        }

        Label label = new Label(area, SWT.NONE);
        label.setText("Roles:");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        roles = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        data.widthHint = 300;
        roles.setLayoutData(data);

        List<RoleData> granted = user == null ? List.of() : user.getRoles();
        List<RoleData> all = new ArrayList<>();
        try {
            // A failure to list the roles is only logged, so the table still shows the user's
            // granted roles.
            all.addAll(userManager.listRoles(connection, database));
        } catch (MongoException e) {
            Logger.warn(e, "Could not list the roles of {}", database);
        }
        // Granted roles that the server did not list are appended, so they stay checked and are
        // kept on save; the matching uses RoleData.equals.
        granted.stream().filter(role -> !all.contains(role)).forEach(all::add);
        for (RoleData role : all) {
            TableItem item = new TableItem(roles, SWT.NONE);
            item.setText(role.toString());
            item.setData(role);
            item.setChecked(granted.contains(role));
        }
        return area;
    }

    private static Text field(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return text;
    }

    @Override
    protected void okPressed() {
        String userName = name.getText().trim();
        String pwd = password.getText();
        // Adding needs both a name and a password; editing needs only a name, since an empty
        // password means unchanged.
        if (userName.isEmpty() || (group && pwd.isEmpty())) {
            ErrorDialogs.showError(getShell(), title(), group ? "Enter a user name and a password." : "Enter a user name.");
            return;
        }
        // This passes when both password fields are empty, which is how an edit keeps the
        // password.
        if (!pwd.equals(confirm.getText())) {
            ErrorDialogs.showError(getShell(), title(), "The passwords do not match.");
            return;
        }
        // Each row's data is the RoleData it was made from, so the checked rows map straight back
        // to roles.
        List<RoleData> checked = Arrays.stream(roles.getItems()).filter(TableItem::getChecked)
                .map(item -> (RoleData) item.getData()).toList();
        try {
            // showWhile runs the save on this thread, so a MongoException from the user manager
            // reaches the catch below.
            BusyIndicator.showWhile(getShell().getDisplay(), () -> {
                if (group) {
                    userManager.createUser(connection, database, userName, pwd, checked);
                } else {
                    // An empty field is passed as null, which matches the field's "unchanged"
                    // hint.
                    userManager.updateUser(connection, database, userName, pwd.isEmpty() ? null : pwd, checked);
                }
            });
        } catch (MongoException e) {
            ErrorDialogs.showError(getShell(), title(), "Failed to save user \"" + userName + "\".", e);
            // Returning before super.okPressed keeps the dialog and its input open for another
            // try.
            return;
        }
        // The result holds the name, database and roles only; the password is never put in it.
        result = new UserData(new Document("user", userName).append("db", database)
                .append("roles", checked.stream().map(RoleData::toDocument).toList()));
        super.okPressed();
    }
}
