/*
 * Cursor reader that merges documents into one schema node for a live sink. run first merges any
 * seed documents, then reads from the cursor only if skips are pending or the sink has a pending
 * request; otherwise it closes the cursor and completes at once. Each document read is merged
 * under the sink's lock, counted on the scanner and pushed to the sink.
 */
package t3.utils.schema.scan;

import java.util.Collection;
import java.util.Iterator;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import t3.utils.connman.Connection;
import t3.utils.query.command.CollectionAccess;
import t3.utils.transfer.DocumentConverter;
import t3.utils.schema.SchemaScanner;

class DocumentRetriever
    extends CursorReader
{
  /**
   * Number of upcoming shouldStop calls that return false without asking the sink.
   */
  int pendingSkips = 0;
  final t3.utils.schema.LiveScanSink sink;
  final DocumentNode2 target;
  final boolean merge;
  final Collection seedDocuments;
  final int maxSkips;

  final MongoSchemaScanner scanner;

  DocumentRetriever( MongoSchemaScanner scanner, Connection connection, CollectionAccess cursor, CompletionListener listener, t3.utils.schema.LiveScanSink sink, DocumentNode2 target, boolean merge, Collection seedDocuments, int maxSkips )
  {
    super( connection, cursor, listener );

    this.scanner = scanner;
    this.sink = sink;
    this.target = target;
    this.merge = merge;
    this.seedDocuments = seedDocuments;
    this.maxSkips = maxSkips;
  }

  @Override
  protected void processDocument( DocumentNode2 dn, Document doc )
  {
    // Converts again from the raw document when no node was passed in.
    if( dn == null ) dn = DocumentConverter.convert( doc );

    synchronized( sink.getLock() )
    {
      if( dn != null )
        SchemaScanner.mergeDocument( target, dn, merge );

      scanner.documentsRead++;

      sink.update( target );
    }

    super.processDocument( dn, doc );
  }

  @Override
  protected boolean shouldStop()
      throws InterruptedException
  {
    if( pendingSkips > 0 )
    {
      pendingSkips--;
      return false;
    }
    else
    {
      return sink.isStopRequested();
    }
  }

  @Override
  public void run()
  {
    sink.setActive( true );

    try
    {
      if( ( seedDocuments != null ) && !seedDocuments.isEmpty() )
      {
        synchronized( sink.getLock() )
        {
          for( Iterator it = seedDocuments.iterator(); it.hasNext(); )
          {
            DocumentNode2 dn = (DocumentNode2)it.next();
            SchemaScanner.mergeDocument( target, dn, merge );
          }

          sink.update( target );
        }
      }

      // When the seeds left the target unmodified, the next maxSkips documents are read regardless
      // of a stop request; with maxSkips 3, the fourth shouldStop call is the first to consult the
      // sink.
      if( !target.isModified() )
        pendingSkips = maxSkips;

      if( ( pendingSkips > 0 ) || sink.hasPendingRequest() )
        super.run();
      else
      {
        cursor.close();
        listener.onComplete();
      }
    }
    catch( Exception e )
    {
      Logger.error( e, "Problem with DocumentRetriever" );
      listener.onError();
    }

    // Cleared on both the normal path and the caught-exception path.
    sink.setActive( false );
  }
}
