/*
 * Starts schema scans of a MongoDB collection on a new named thread. The sampling path reads up to
 * batchSize documents sorted by _id descending and hands the result to a SchemaScanListener. The
 * live path reads sorted by _id in the direction that ReadSide chooses and merges into a fresh
 * node through DocumentRetriever. Both paths reset scanFinished, which their listeners set again
 * at the end.
 */
package t3.utils.schema.scan;

import java.util.Collection;

import org.bson.Document;

import app.utils.document.DocumentNode2;
import t3.utils.NamedThread;
import t3.utils.options.ReadSide;
import t3.utils.connman.Connection;
import t3.utils.mongo.sampling.SampleScanTask;
import t3.utils.query.command.CollectionRef;
import t3.utils.schema.SchemaScanner;

public class MongoSchemaScanner extends SchemaScanner
{
  /**
   * Each call replaces these, so only the most recent scan's thread and task are held.
   */
  private Thread scanThread = null;
  private Runnable scanTask = null;

  @Override
  public void readAndScanDocuments(
     Connection connection,
     String schemaName,
     String tableName,
     int batchSize,
     boolean merge,
     t3.utils.schema.SchemaScanCallback callback,
     int depth )
  {
    // With no connection nothing starts, and the callback is never called.
    if( connection == null )
      return;

    this.scanFinished = false;

    Document sort = new Document("_id", -1);

    CollectionRef ref = CollectionRef.of( connection, schemaName, tableName ).sort( sort ).limit( batchSize );

    scanTask = new SampleScanTask( connection, ref,
        new SchemaScanListener( this, merge, depth, schemaName, tableName, callback ),
        batchSize );

    scanThread = new NamedThread( scanTask, "SchemaScannerMongoDB::readAndScanDocuments" );
    scanThread.start();
  }

  @Override
  @Deprecated
  public void liveReadAndScanDocuments(
      Connection cs, String schemaName, String tableName, boolean merge,
      t3.utils.schema.LiveScanSink sink, Collection lastReadDocs, int maxSkips, ReadSide side )
  {
    this.scanFinished = false;

		DocumentNode2 dn = new DocumentNode2();

    // LAST_ENTRIES reads from the highest _id downward; any other side reads ascending.
    Document sort = new Document("_id", side == ReadSide.LAST_ENTRIES ? -1 : 1);

    CollectionRef ref = CollectionRef.of(cs, schemaName, tableName).sort( sort );

    scanTask = new DocumentRetriever( this, cs, ref,
        new CompletionHandler( this, sink ), sink, dn, merge, lastReadDocs, maxSkips );

    scanThread = new NamedThread( scanTask, "SchemaScannerMongoDB::LiveReadAndScanDocuments" );
    scanThread.start();
  }
}
