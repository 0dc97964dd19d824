/*
 * Adds each byte count reported by a ProgressListener to a shared TransferProgress, so the
 * target's read and written totals reach the progress object that TransferTask hands to its
 * callbacks.
 */
package t3.utils.transfer;

import t3.utils.importexport.pipeline.target.ProgressListener;

/**
 * Forwards read and write progress to a TransferProgress.
 */
class ProgressAdapter implements ProgressListener {
  final TransferProgress progress;
  final TransferTask task;

  ProgressAdapter(TransferTask task, TransferProgress progress) {
    this.task = task;
    this.progress = progress;
  }

  @Override
  public void onBytesRead(int byteCount) {
    progress.addBytesRead(byteCount);
  }

  @Override
  public void onBytesWritten(int byteCount) {
    progress.addBytesWritten(byteCount);
  }
}
