/*
 * Defines the events a transfer reports. Implementers must supply start, finish and the Throwable
 * error; the string error wraps its message in an Exception.
 */
package t3.utils.transfer;

/**
 * The callbacks for transfer-related operations and events.
 */
public interface TransferCallback {
  void onStart(TransferProgress progress);

  void onFinish(TransferProgress progress);

  default void onError(TransferProgress progress, String message) {
    onError(progress, new Exception(message));
  }

  void onError(TransferProgress progress, Throwable e);

  default void onStatus(String status) {}

  default void onProgress(long byteCount, long totalSize) {}

  /**
   * Shared do-nothing instance; TransferTask compares against it by identity to tell whether a
   * callback was set.
   */
  TransferCallback noOp = new NoOpCallback();
}
