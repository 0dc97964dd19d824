package eldanex.gui;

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
 * Asks what a migration from SQL reads: the SQL database's format, JDBC URL, user and password,
 * the table to migrate, and the collection it goes into (by default the table's name).
 */
class SqlMigrationDialog extends Dialog {

    private Combo format;
    private Text url;
    private Text user;
    private Text password;
    private Text table;
    private Text collection;
    private SqlConnector connector;
    private String tableName;
    private String collectionName;

    SqlMigrationDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("SQL to MongoDB Migration");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Database:");
        format = new Combo(area, SWT.READ_ONLY);
        for (SqlFormat each : SqlFormat.values()) {
            format.add(each.name());
        }
        format.select(0);
        url = text(area, "JDBC URL:", SWT.BORDER);
        url.setText("jdbc:mariadb://localhost:3306/");
        user = text(area, "User:", SWT.BORDER);
        password = text(area, "Password:", SWT.BORDER | SWT.PASSWORD);
        table = text(area, "Table (tables referencing it become arrays):", SWT.BORDER);
        collection = text(area, "Into collection (empty: the table's name):", SWT.BORDER);
        return area;
    }

    private static Text text(Composite area, String label, int style) {
        new Label(area, SWT.NONE).setText(label);
        Text text = new Text(area, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 320;
        text.setLayoutData(data);
        return text;
    }

    @Override
    protected void okPressed() {
        tableName = table.getText().trim();
        if (tableName.isEmpty() || url.getText().isBlank()) {
            return;
        }
        connector = new SqlConnector(SqlFormat.valueOf(format.getText()), url.getText().trim(), user.getText(),
                password.getText());
        collectionName = collection.getText().isBlank() ? tableName : collection.getText().trim();
        super.okPressed();
    }

    SqlConnector getConnector() {
        return connector;
    }

    String getTable() {
        return tableName;
    }

    String getCollection() {
        return collectionName;
    }
}
