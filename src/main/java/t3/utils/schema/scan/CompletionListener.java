/*
 * Callback with one method for each way a cursor read can end.
 */
package t3.utils.schema.scan;

public interface CompletionListener
{
  public abstract void onComplete();
  public abstract void onInterrupted();
  public abstract void onError();
}
