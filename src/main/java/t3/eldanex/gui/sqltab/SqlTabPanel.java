package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.connman.Connection;

/**
 * The SQL tab of a database or collection. The panel itself (its editor, results and explain
 * plan) is not part of this build yet: opening one goes to the window, which says so.
 */
public class SqlTabPanel extends Composite {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    protected SqlTabPanel(Composite parent, Connection connection, String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The collection the tab queries, or null when it works on the whole database. */
    public String getCollectionName() {
        return collectionName;
    }
}
