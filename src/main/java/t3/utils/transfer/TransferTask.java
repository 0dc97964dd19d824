/*
 * Moves documents from a DocumentSource into a TransferEndpoint on the thread that calls run(),
 * and reports through a TransferCallback. run() starts the source, counts its size on a separate
 * thread and prepares the target. It then reads, writes and reports each document until the reader
 * is exhausted or the run is cancelled or interrupted. Target and source are closed in finally,
 * and the outcome decides which callback fires. The state fields are volatile because other
 * threads poll them through TrackedTask while run() is working. setCallback works only while the
 * callback is still the shared noOp.
 */
package t3.utils.transfer;

import com.mongodb.MongoInterruptedException;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.docsview.TrackedTask;
import app.utils.document.DocumentNode2;
import t3.utils.transfer.source.ExportException;
import t3.utils.docsource.DocumentReader;
import t3.utils.docsource.DocumentSource;
import t3.utils.importexport.pipeline.target.TransferEndpoint;

/**
 * A task that transfers documents from a DocumentSource to a TransferEndpoint.
 */
public final class TransferTask implements TrackedTask {
  private TransferCallback callback;

  /**
   * totalSize stays -2 until the counting thread stores source.count(), so early progress reports
   * carry -2 as the total.
   */
  private volatile long totalSize = -2, transferredBytes = 0;
  /**
   * running is cleared by cancel() and checked before each document is read.
   */
  private volatile boolean started = false, finished = false, running = true;
  private final DocumentSource source;

  private final TransferEndpoint target;
  private final String label;

  public TransferTask(DocumentSource source, TransferEndpoint target) {
    this(null, source, target);
  }

  public TransferTask(DocumentSource source, TransferEndpoint target, TransferCallback callback) {
    this(null, source, target, callback);
  }

  /**
   * @param label A String identifying this transfer, for logging and UI purposes. If not set, the
   *     DocumentSource's displayString will be returned instead
   */
  public TransferTask(String label, DocumentSource source, TransferEndpoint target) {
    this.source = source;
    this.target = target;
    this.label = label;
    // noOp is the marker that lets setCallback replace the callback exactly once.
    this.callback = TransferCallback.noOp;
  }

  /**
   * @param label A String identifying this transfer, for logging and UI purposes. If not set, the
   *     DocumentSource's displayString will be returned instead
   */
  public TransferTask(
      String label, DocumentSource source, TransferEndpoint target, TransferCallback callback) {
    this.source = source;
    this.target = target;
    this.label = label;
    this.callback = callback;
  }

  private String getLabel() {
    return StringUtils.isBlank(label) ? source.getDisplayString() : label;
  }

  @Override
  public final void run() {
    TransferProgress progress = new TransferProgress();
    started = true;
    finished = false;
    // Set when the transfer was cancelled or interrupted
    boolean importFailed = false;
    try {

      ProgressAdapter progressAdapter = new ProgressAdapter(this, progress);

      source.start(callback::onStatus);

      // Start the thread that gets the size of the source enumerator.
      new NamedThread(
              () -> {
                totalSize = source.count();
              },
              "Import/Export source size computation")
          .start();

      callback.onStatus("Preparing target...");
      target.prepare();

      callback.onStatus("Transferring documents...");

      DocumentReader reader = source.createReader();
      while (reader.hasNext()) {
        // Checked before each read, so a cancel takes effect between documents; breaking out still
        // reaches target.finish below.
        if (Thread.currentThread().isInterrupted() || !running) {
          importFailed = true;
          break;
        }
        DocumentNode2 n = reader.next();

        target.write(n, progressAdapter);
        progress.incrementDocumentCount(1);
        // The reported amount is the reader's position, not the target's written byte count.
        transferredBytes = reader.position();
        callback.onProgress(transferredBytes, totalSize);
      }

      target.finish(progressAdapter);

    } catch (MongoInterruptedException e) {
      importFailed = true;
    } catch (ExportException e) {
      // Interruption anywhere in the cause chain, or an error raised after cancel(), counts as a
      // cancelled run rather than an error.
      if (isInterrupted2(e) || !running) {
        importFailed = true;
      } else {
        Logger.error(e);
        String msgTxt = "[" + getLabel() + "] :\n" + e.getMessage();

        callback.onError(progress, new Exception(msgTxt, e));
        // Returning here skips the final onFinish or onStart, though finally still closes the
        // target and source.
        return;
      }
    } catch (Exception e) {
      Logger.error(e, "Unexpected error: " + e);
      String msgTxt = "[" + getLabel() + "] :\n" + e.getMessage();
      callback.onError(progress, new Exception(msgTxt, e));
      return;
    } finally {
      // finished is set before closing, so pollers can see a finished task while dispose() still
      // runs.
      finished = true;
      try {
        dispose();
      } catch (Exception e1) {
        Logger.warn(e1);
        String msgTxt = "[" + getLabel() + "] :\n" + e1.getMessage();
        // A close failure reports onError and run() then goes on to its normal outcome; after an
        // earlier error return, onError fires twice.
        callback.onError(progress, new Exception(msgTxt, e1));
      }
    }
    // Cancelled or interrupted transfers report onFinish, completed ones onStart
    if (importFailed) {
      callback.onFinish(progress);
    } else {
      // The target's result message is copied only for completed runs.
      String resultMsg = target.getResultMessage();
      if (resultMsg != null) progress.setResultMessage(resultMsg);
      callback.onStart(progress);
    }
  }

  private void dispose() throws Exception {
    // The target is closed before the source; if target.close() throws, source.close() is not
    // reached.
    target.close();
    source.close();
  }

  /**
   * Walks the cause chain: a RuntimeException wrapping an InterruptedException gives true, and a
   * null argument gives false.
   */
  public static boolean isInterrupted2(Throwable e) {
    while (e != null) {
      if (e instanceof InterruptedException || e instanceof MongoInterruptedException) return true;
      e = e.getCause();
    }
    return false;
  }

  public void setCallback(TransferCallback callback) {
    // A task built with its own callback counts as already set, so this call throws for it.
    if (this.callback != TransferCallback.noOp)
      throw new IllegalStateException(
          "Callbacks for this importer/exporter have been set already");
    this.callback = callback;
  }

  @Override
  public boolean isStarted() {
    return started;
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public void cancel() {
    // Only clears the flag and does not interrupt the thread, so a write already in progress
    // finishes before the loop notices.
    running = false;
    callback.onStatus("Cancelling...");
  }

  @Override
  public long getTotalSize() {
    return totalSize;
  }

  @Override
  public long getTransferredSize() {
    return transferredBytes;
  }
}
