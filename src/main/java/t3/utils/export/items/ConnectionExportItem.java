/*
 * Adds nothing to ExportItem; only its type tells a whole-server export apart from a collection
 * export.
 */
package t3.utils.export.items;

import t3.utils.connman.Connection;

/**
 * A server to export, for the tools that take one whole (mongodump).
 */
public class ConnectionExportItem extends ExportItem {

    public ConnectionExportItem(Connection connection, String databaseName, String collectionName) {
        super(connection, databaseName, collectionName);
    }
}
