/*
 * Runnable base that reads a MongoDB cursor. The constructor binds and opens the cursor, and run
 * pulls documents one at a time, converts each to a labelled DocumentNode2 and passes it to
 * processDocument. Subclasses decide when to stop through shouldStop. Normal exit and each caught
 * exception end in one listener call: onComplete, onInterrupted or onError.
 */
package t3.utils.schema.scan;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import t3.utils.connman.Connection;
import t3.utils.query.command.CollectionAccess;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.IdFormatter;

abstract class CursorReader
    implements Runnable
{
  protected final Connection connection;
  protected final CollectionAccess cursor;
  protected CompletionListener listener;

  private final IdFormatter idFormatter = new IdFormatter();

  public CursorReader( Connection connection, CollectionAccess cursor, CompletionListener listener )
  {
    if( ( cursor != null ) && ( connection != null ) )
      cursor.useConnection( connection );

    this.connection = connection;
    this.cursor = cursor;
    this.listener = listener;

    // Opened in the constructor, before run executes on whichever thread runs it.
    this.cursor.open( this.connection );
  }

  @Override
  public void run()
  {
    boolean interrupted = false;
    Logger.debug( getClass().getSimpleName() + " starting " + cursor );
    int n = 0;
    try
    {
      while( true )
      {
        // Checked before each document, so an interrupt stops the loop between documents and
        // reports onInterrupted.
        if( Thread.currentThread().isInterrupted() )
        {
          interrupted = true;
          break;
        }

        if( !cursor.hasNext() )
        {
          closeCursor();
          break;
        }

        // The stop check comes after hasNext; a stop request closes the cursor too.
        if( shouldStop() )
        {
          closeCursor();
          break;
        }

        Document document = cursor.nextDocument();
        n++;
        DocumentNode2 dn = DocumentConverter.convert( document );
        // n counts from 1, so the third document is labelled "(3) {_id : ...}", with the id
        // formatted by IdFormatter.
        dn.setLabel( "(" + n + ") {_id : " + idFormatter.format( dn.getKeyElement() ) + "}" );

        processDocument( dn, document );
      }
    }
    catch( MongoInterruptedException interrupt )
    {
      interrupted = true;
    }
    catch( MongoException mexc )
    {
      // Driver errors report onError without logging; other exceptions are logged first.
      listener.onError();
      return;
    }
    catch( Exception e )
    {
      // This includes an InterruptedException thrown by shouldStop, which is reported as an error
      // rather than an interruption.
      Logger.error( e, "Unexpected error: " + e );
      listener.onError();
      return;
    }
    finally
    {
      Logger.debug( getClass().getSimpleName()+" returned from " + cursor );
    }

    if( interrupted )
      listener.onInterrupted();
    else
      listener.onComplete();
  }

  protected void processDocument( DocumentNode2 dn, Document document )
  {

  }

  protected abstract boolean shouldStop()
    throws InterruptedException;

  private void closeCursor()
  {
    if( cursor != null )
      cursor.close();
  }
}
