/*
 * Exports a whole collection or view through ExportItem's own documents(), which runs a find with
 * no filter.
 */
package t3.utils.export.items;

import t3.utils.connman.Connection;

/**
 * A whole collection or view, as the export wizard's "Entire Collection/View" source gives it.
 */
public class CollectionExportItem extends ExportItem {

    public CollectionExportItem(Connection connection, String databaseName, String collectionName) {
        super(connection, databaseName, collectionName);
    }
}
