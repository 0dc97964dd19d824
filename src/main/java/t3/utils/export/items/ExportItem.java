package t3.utils.export.items;

import java.util.Map;

import t3.utils.connman.Connection;

/**
 * A collection (or view) to export: its connection, database and name.
 */
public class ExportItem {

    private final Connection connection;
    private final String databaseName;
    private final String collectionName;

    public ExportItem(Connection connection, String databaseName, String collectionName) {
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

    public String getCollectionName() {
        return collectionName;
    }

    /**
     * Reads a source of a script job written by its toMap, as the given type of source.
     */
    public static ExportSource create(ScriptSourceType type, Map map) {
        return ScriptSource.fromMap(type, map);
    }

    /** "database.collection (connection)", as the export dialogs list it. */
    @Override
    public String toString() {
        return databaseName + "." + collectionName + " (" + connection + ")";
    }
}
