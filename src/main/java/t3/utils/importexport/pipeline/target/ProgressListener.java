/*
 * Receives byte counts from a transfer target as it reads and writes.
 */
package t3.utils.importexport.pipeline.target;

/**
 * Told how many bytes a transfer target has read and written.
 */
public interface ProgressListener {

    void onBytesRead(int byteCount);

    void onBytesWritten(int byteCount);
}
