/*
 * Asks for a SQL source connection and builds its SqlConnector when OK is pressed. The caller
 * reads connector after open() returns OK. Without a URL the dialog stays open.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.veltavio.SqlFormat;
import t3.veltavio.connector.SqlConnector;

/**
 * Asks for the SQL connection the import reads: the database's format, JDBC URL, user and password.
 */
public class SqlConnectionDialog extends Dialog {

    private Combo format;
    private Text url;
    private Text user;
    private Text password;
    /**
     * Null until OK succeeds, so it stays null when the dialog is cancelled.
     */
    protected SqlConnector connector;

    protected SqlConnectionDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Database:");
        format = new Combo(area, SWT.READ_ONLY);
        // The combo holds enum names, so okPressed can map the text back with valueOf.
        for (SqlFormat each : SqlFormat.values()) {
            format.add(each.name());
        }
        // The first format is the default choice.
        format.select(0);
        url = text(area, "JDBC URL:", SWT.BORDER);
        url.setText("jdbc:mariadb://localhost:3306/");
        user = text(area, "User:", SWT.BORDER);
        password = text(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        return area;
    }

    /**
     * Adds a label and a text field that fills the second grid column, with a width hint of 320.
     */
    protected static Text text(Composite area, String label, int style) {
        new Label(area, SWT.NONE).setText(label);
        Text text = new Text(area, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 320;
        text.setLayoutData(data);
        return text;
    }

    @Override
    protected void okPressed() {
        // A blank URL returns without closing the dialog.
        if (url.getText().isBlank()) {
            return;
        }
        // The URL is trimmed, but the user and password are used exactly as typed.
        connector = new SqlConnector(SqlFormat.valueOf(format.getText()), url.getText().trim(), user.getText(),
                password.getText());
        super.okPressed();
    }
}
