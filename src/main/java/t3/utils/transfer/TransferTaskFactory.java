/*
 * Builds a collection-to-collection copy task. A DatabaseDocumentSource reading the source
 * collection feeds a CollectionCopyTask, which prepares the target and receives the documents. The
 * target connection, database and collection are passed twice to CollectionCopyTask, once for its
 * base class and once for its own fields, so both refer to the same collection. The returned task
 * holds the noOp callback, so a caller can attach one through setCallback before running it.
 */
package t3.utils.transfer;

import t3.utils.connman.Connection;
import t3.utils.export.ExportOptions;
import t3.utils.docsource.DatabaseDocumentSource;
import t3.utils.importexport.pipeline.target.TransferEndpoint;
import t3.utils.query.command.CollectionRef;

/**
 * Factory for TransferTasks
 *
 */
public class TransferTaskFactory {

  private TransferTaskFactory() {}

  public static TransferTask create(
      Connection sourceConnection,
      String sourceDatabase,
      String sourceCollection,
      Connection targetConnection,
      String targetDatabase,
      String targetCollection,
      boolean dropExisting,
      ExportOptions exportOptions,
      boolean copyIndexesAndKeys,
      boolean copyValidator) {
    DatabaseDocumentSource source =
        new DatabaseDocumentSource(
            sourceConnection,
            CollectionRef.of(sourceConnection, sourceDatabase, sourceCollection),
            true,
            true);
    TransferEndpoint target =
        new CollectionCopyTask(
            targetConnection,
            targetDatabase,
            targetCollection,
            exportOptions,
            dropExisting,
            source,
            sourceConnection,
            sourceDatabase,
            copyIndexesAndKeys,
            copyValidator,
            targetConnection,
            targetDatabase,
            targetCollection);
    return new TransferTask(source, target);
  }
}
