/*
 * A JFace dialog that lays out labels and inputs in a two-column grid. When OK is pressed, it
 * reads the inputs into a SqlConnector and a DropMode, which the caller fetches through the
 * getters once the dialog has closed. Before OK, or after Cancel, both getters return null.
 */
package t3.utils.sqlexport;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.sqlexport.mongomappings.DropMode;
import t3.veltavio.SqlFormat;
import t3.veltavio.connector.SqlConnector;

/**
 * Asks where a SQL export goes: the SQL database's format (dialect), its JDBC URL, user and
 * password, and whether existing tables are dropped first. With no URL the export writes the
 * statements as a SQL script instead.
 */
public class SqlTargetDialog extends Dialog {

    private Combo format;
    private Text url;
    private Text user;
    private Text password;
    private Button drop;
    private SqlConnector connector;
    private DropMode dropMode;

    public SqlTargetDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("SQL Export");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        // field adds the label and returns the same area, so the combo lands in the second column
        // of the row.
        format = new Combo(field(area, "Database:"), SWT.READ_ONLY);
        // The combo lists the SqlFormat constant names, so okPressed can turn the chosen text back
        // into a constant with valueOf. The first name is preselected.
        for (SqlFormat each : SqlFormat.values()) {
            format.add(each.name());
        }
        format.select(0);
        url = text(area, "JDBC URL (empty: SQL script):", SWT.BORDER);
        // The URL is prefilled with a local MariaDB address; clearing it selects script output.
        url.setText("jdbc:mariadb://localhost:3306/");
        user = text(area, "User:", SWT.BORDER);
        password = text(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        // An empty label fills the first column, so the checkbox lines up under the inputs.
        new Label(area, SWT.NONE);
        drop = new Button(area, SWT.CHECK);
        drop.setText("Drop existing tables first (with their references)");
        // Dropping is on by default, which maps to DROP_CASCADE.
        drop.setSelection(true);
        return area;
    }

    private static Composite field(Composite area, String label) {
        new Label(area, SWT.NONE).setText(label);
        return area;
    }

    private static Text text(Composite area, String label, int style) {
        Text text = new Text(field(area, label), style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ((GridData) text.getLayoutData()).widthHint = 320;
        return text;
    }

    @Override
    protected void okPressed() {
        String address = url.getText().trim();
        // A URL that is empty or only whitespace becomes null, which marks a script export. User
        // and password are taken untrimmed.
        connector = new SqlConnector(SqlFormat.valueOf(format.getText()), address.isEmpty() ? null : address,
                user.getText(), password.getText());
        // The dialog yields only these two modes: checked gives DROP_CASCADE and unchecked gives
        // NO_DROP.
        dropMode = drop.getSelection() ? DropMode.DROP_CASCADE : DropMode.NO_DROP;
        // The values are set before super.okPressed closes the dialog, so they are ready when open
        // returns.
        super.okPressed();
    }

    /** The chosen database; its URL is null for a script. */
    public SqlConnector getConnector() {
        return connector;
    }

    public DropMode getDropMode() {
        return dropMode;
    }
}
