/*
 * Turns cursor-reader outcomes into a finish call on a live scan sink, after marking the scanner
 * finished. Completion passes false, while interruption and error both pass true.
 */
package t3.utils.schema.scan;

class CompletionHandler
    implements CompletionListener
{
  final t3.utils.schema.LiveScanSink sink;

  final MongoSchemaScanner scanner;

  CompletionHandler( MongoSchemaScanner scanner, t3.utils.schema.LiveScanSink sink )
  {
    this.scanner = scanner;
    this.sink = sink;
  }

  @Override
  public void onComplete()
  {
    notifyDone( false );
  }

  @Override
  public void onInterrupted()
  {
    notifyDone( true );
  }

  @Override
  public void onError()
  {
    notifyDone( true );
  }

  private void notifyDone( boolean done )
  {
    scanner.scanFinished = true;
    sink.finish( done );
  }
}
