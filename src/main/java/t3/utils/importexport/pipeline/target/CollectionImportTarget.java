/*
 * Writes imported documents through TransferTaskBase into a collection that may or may not exist
 * yet, using default export options and no preparation step.
 */
package t3.utils.importexport.pipeline.target;

import t3.utils.connman.Connection;
import t3.utils.export.ExportOptions;

/**
 * The collection an import writes into: the documents are added to it, and the server creates it
 * with the first of them when it does not exist yet.
 */
public class CollectionImportTarget extends TransferTaskBase {

    public CollectionImportTarget(Connection connection, String database, String collection) {
        super(connection, database, collection, new ExportOptions());
    }

    @Override
    protected void prepareCollection() {
        // Nothing to set up: an import keeps what the collection already holds.
    }
}
