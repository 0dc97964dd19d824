/*
 * Holds the connector to the target database and the structure read from it, which
 * SqlExportMapping.validateSchema compares against.
 */
package t3.utils.sqlexport.target;

import t3.veltavio.connector.SqlConnector;

/**
 * The SQL database an export writes to, and the structure found there before it.
 */
public class TargetDatabase {

    private final SqlConnector connector;
    /**
     * Empty until applyExisting runs, so every table counts as absent and no columns are checked.
     */
    private DatabaseStructure existing = new DatabaseStructure(java.util.Map.of());

    public TargetDatabase(SqlConnector connector) {
        this.connector = connector;
    }

    public SqlConnector getConnector() {
        return connector;
    }

    /** Takes the structure read from the database. */
    public void applyExisting(DatabaseStructure root) {
        existing = root;
    }

    public DatabaseStructure getExisting() {
        return existing;
    }
}
