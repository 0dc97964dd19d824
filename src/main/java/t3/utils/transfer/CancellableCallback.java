/*
 * Forwards each event to a wrapped TransferCallback only while cancel() has not been called. Once
 * set, the flag is never cleared, so a cancelled wrapper stays silent for good. The flag is
 * volatile, so a cancel on one thread is seen by the thread that delivers events.
 */
package t3.utils.transfer;

/**
 * Wraps a callback and drops every event after cancel().
 */
public class CancellableCallback implements TransferCallback {
  private final TransferCallback callback;
  private volatile boolean cancelled = false;

  public void cancel() {
    cancelled = true;
  }

  public CancellableCallback(TransferCallback callback) {
    super();
    this.callback = callback;
  }

  @Override
  public void onStart(TransferProgress progress) {
    if (!cancelled) callback.onStart(progress);
  }

  @Override
  public void onFinish(TransferProgress progress) {
    if (!cancelled) callback.onFinish(progress);
  }

  @Override
  public void onError(TransferProgress progress, String message) {
    // The string overload is passed on as is, so the wrapped callback's own handling of it runs
    // instead of the interface default.
    if (!cancelled) callback.onError(progress, message);
  }

  @Override
  public void onError(TransferProgress progress, Throwable e) {
    if (!cancelled) callback.onError(progress, e);
  }

  @Override
  public void onStatus(String status) {
    if (!cancelled) callback.onStatus(status);
  }

  @Override
  public void onProgress(long byteCount, long totalSize) {
    if (!cancelled) callback.onProgress(byteCount, totalSize);
  }
}
