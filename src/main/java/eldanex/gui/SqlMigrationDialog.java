/*
 * Adds a table field and a collection field below the SQL connection fields of its superclass.
 * okPressed checks the table name and works out the collection name before the superclass closes
 * the dialog. Until OK succeeds, getTable and getCollection return null.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.sqlimport.SqlConnectionDialog;
import t3.veltavio.connector.SqlConnector;

/**
 * Asks what a migration from SQL reads: the SQL database's format, JDBC URL, user and password,
 * the table to migrate, and the collection it goes into (by default the table's name).
 */
class SqlMigrationDialog extends SqlConnectionDialog {

    private Text table;
    private Text collection;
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
        table = text(area, "Table (tables referencing it become arrays):", SWT.BORDER);
        collection = text(area, "Into collection (empty: the table's name):", SWT.BORDER);
        return area;
    }

    @Override
    protected void okPressed() {
        // The texts are copied into fields here because the dialog's widgets are disposed once it
        // closes.
        tableName = table.getText().trim();
        if (tableName.isEmpty()) {
            // An empty table name keeps the dialog open, with no message and without calling the
            // superclass.
            return;
        }
        // A blank collection name takes the table's name; for example, table "orders" with
        // collection "  " gives "orders", while other entries are trimmed.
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
