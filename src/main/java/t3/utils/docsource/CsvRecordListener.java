/*
 * Serves as the CSV parser's callback. Each record arrives as a DocumentNode2, is wrapped as a
 * ReadItem and is put on the CsvThreadedReader's queue, where the consumer takes it in parse
 * order.
 */
package t3.utils.docsource;

import app.utils.document.DocumentNode2;
import t3.utils.export.csv.ExportReaderCore;

/**
 * Queues each parsed CSV document for the reader's consumer, waiting while the queue is full.
 */
class CsvRecordListener implements ExportReaderCore {
    private final CsvThreadedReader reader;

    CsvRecordListener(CsvThreadedReader reader) {
        this.reader = reader;
    }

    @Override
    public void onRecord(DocumentNode2 document) throws InterruptedException {
        reader.queue.put(ReadItem.ofDocument(document));
    }
}
