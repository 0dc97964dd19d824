/*
 * Accumulates the counts for one transfer: documents, bytes read, bytes written, and a result
 * message that starts empty. The counters start at zero and only grow by the amounts passed in,
 * and TransferTask.run makes a fresh instance for each run.
 */
package t3.utils.transfer;

/**
 * Progress of an Export, import or file transfer
 */
public class TransferProgress {
  private String resultMessage = "";
  private int documentCount = 0, bytesRead = 0, bytesWritten = 0;

  public int getBytesWritten() {
    return bytesWritten;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public void incrementDocumentCount(int count) {
    this.documentCount += count;
  }

  public int getBytesRead() {
    return bytesRead;
  }

  public void addBytesWritten(int i) {
    this.bytesWritten += i;
  }

  public void addBytesRead(int i) {
    this.bytesRead += i;
  }

  public String getResultMessage() {
    return resultMessage;
  }

  public void setResultMessage(String string) {
    this.resultMessage = string;
  }
}
