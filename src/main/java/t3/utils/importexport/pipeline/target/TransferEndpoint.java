/*
 * Declares the target side of a transfer: four steps that may each throw, and a summary text that
 * is read once the transfer is over.
 */
package t3.utils.importexport.pipeline.target;

import app.utils.document.DocumentNode2;

/**
 * Where a transfer writes its documents: prepare readies the target, write takes each document,
 * finish completes what was written and close releases what the target holds.
 */
public interface TransferEndpoint {

    void prepare() throws Exception;

    void write(DocumentNode2 document, ProgressListener listener) throws Exception;

    void finish(ProgressListener listener) throws Exception;

    void close() throws Exception;

    /** What the transfer did, told once it is over; null when there is nothing to tell. */
    String getResultMessage();
}
