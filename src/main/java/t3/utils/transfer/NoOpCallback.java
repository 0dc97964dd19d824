/*
 * Discards every event, since its three methods are empty and the interface defaults end in them.
 */
package t3.utils.transfer;

class NoOpCallback implements TransferCallback {
  public void onStart(TransferProgress progress) {}

  public void onFinish(TransferProgress progress) {}

  public void onError(TransferProgress progress, Throwable e) {}
}
