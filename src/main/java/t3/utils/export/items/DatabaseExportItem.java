/*
 * Adds nothing to ExportItem; only its type tells a whole-database export apart from a collection
 * export.
 */
package t3.utils.export.items;

import t3.utils.connman.Connection;

/**
 * A database to export, for the tools that take one whole (mongodump).
 */
public class DatabaseExportItem extends ExportItem {

    public DatabaseExportItem(Connection connection, String databaseName, String collectionName) {
        super(connection, databaseName, collectionName);
    }
}
