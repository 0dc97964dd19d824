/*
 * Completes a sampling scan. Every outcome marks the scanner finished, builds a schema node from
 * the job's result root using the stored merge flag and depth, labels it schema.table and passes
 * it to the callback. A normal finish passes false, interruption and failure pass true, and the
 * failure's Throwable is not forwarded.
 */
package t3.utils.schema.scan;

import app.utils.document.DocumentNode2;
import t3.utils.ScanJob;
import t3.utils.mongo.sampling.SampleScanListener;
import t3.utils.schema.SchemaScanner;

class SchemaScanListener
    implements SampleScanListener
{
  final boolean merge;
  final int depth;
  final String schemaName;
  final String tableName;
  final t3.utils.schema.SchemaScanCallback callback;

  final MongoSchemaScanner scanner;

  SchemaScanListener( MongoSchemaScanner scanner, boolean merge, int depth, String schemaName, String tableName, t3.utils.schema.SchemaScanCallback callback )
  {
    this.scanner = scanner;
    this.merge = merge;
    this.depth = depth;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.callback = callback;
  }

  @Override
  public void onFinished( ScanJob txcc )
  {
    finishScan( txcc, false );
  }

  @Override
  public void onInterrupted( ScanJob x )
  {
    finishScan( x, true );
  }

  @Override
  public void onFailed( ScanJob x, Throwable e )
  {
    finishScan( x, true );
  }

  private void finishScan( ScanJob txcc, boolean done )
  {
    scanner.scanFinished = true;

    DocumentNode2 dn = SchemaScanner.buildSchema( txcc.getResult().getRoot(), merge, depth );
    // For schema shop and table orders, the label is "shop.orders".
    dn.setLabel( schemaName + "." + tableName );

    callback.schemaScanDone( dn, done );
  }
}
