package t3.utils.export.csv;

import app.utils.document.DocumentNode2;

/**
 * Takes the documents a reader makes of its records, one at a time and in order.
 */
public interface ExportReaderCore {

    /**
     * @throws InterruptedException when the thread is interrupted while handing the document on;
     *     the reader then stops
     */
    void onRecord(DocumentNode2 document) throws InterruptedException;
}
