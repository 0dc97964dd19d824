/*
 * Prepares a transfer's target collection according to its WriteMode before TransferTaskBase
 * writes into it.
 */
package t3.utils.jobs.transfer.target;

import t3.utils.connman.Connection;
import t3.utils.export.ExportOptions;
import t3.utils.export.WriteMode;
import t3.utils.importexport.pipeline.target.TransferTaskBase;

/**
 * The collection a transfer writes into; with {@link WriteMode#OVERWRITE_EXISTING} the documents it
 * held are dropped first.
 */
public class CollectionTarget extends TransferTaskBase {

    private final WriteMode mode;

    public CollectionTarget(Connection connection, String database, String collection, WriteMode mode) {
        super(connection, database, collection, new ExportOptions());
        this.mode = mode;
    }

    @Override
    protected void prepareCollection() {
        // Any other mode leaves the collection and its documents as they are. Dropping removes the
        // collection together with its indexes, and the server creates it again on the first
        // insert.
        if (mode == WriteMode.OVERWRITE_EXISTING) {
            dropCollection();
        }
    }
}
