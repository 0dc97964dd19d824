/*
 * Turns callback-driven CSV parsing into pull iteration. The first hasNext or next starts a named
 * thread that parses every record through a CsvRecordListener, while the caller takes ReadItem
 * entries from a bounded queue. The thread enqueues an end marker after parsing, even when parsing
 * fails, and stores any failure in error for the caller's thread to rethrow.
 */
package t3.utils.docsource;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import t3.utils.NamedThread;
import app.utils.document.DocumentNode2;
import t3.utils.export.csv.ExportReaderCore;
import t3.utils.transfer.source.ExportException;

class CsvThreadedReader implements DocumentReader {
    final BlockingQueue queue;
    private ReadItem current;
    private boolean started;
    /**
     * Volatile because the parsing thread writes it and the caller's thread reads it.
     */
    private volatile Exception error;
    private AtomicLong counter;
    private final ExportReaderCore listener;
    final CsvDocumentSource source;

    CsvThreadedReader(CsvDocumentSource source) {
        this.source = source;
        // A capacity of 10 bounds how far parsing can run ahead of the consumer.
        queue = new ArrayBlockingQueue(10);
        current = null;
        started = false;
        error = null;
        counter = new AtomicLong(0L);
        listener = new CsvRecordListener(this);
    }

    private void startReading() {
        started = true;

        source.readerThread = new NamedThread(() -> {
            try {
                source.reader.init();
                source.reader.processAllRecords(listener);
            } catch (Exception e) {
                error = e;
            }
            // Enqueued after success and after failure alike, so a caller blocked in take is
            // always released.
            try {
                queue.put(ReadItem.endMarker());
            } catch (InterruptedException e) {
                error = e;
            }
        }, CsvDocumentSource.class.getSimpleName() + " - call DocumentReaderFromCsv.processAllRecords");

        source.readerThread.start();
    }

    @Override
    public boolean hasNext() {
        if(!started) { startReading(); }
        if(current == null) {
            try {
                this.current = (ReadItem)queue.take();
            } catch (InterruptedException e) {
                error = e;
            }
        }
        if (error != null){
            throw new ExportException(error);
        }
        return !current.endOfData && (source.limit != 0);
    }

    @Override
    public DocumentNode2 next() {
        // next uses the item that hasNext took from the queue, so callers must call hasNext before
        // each next.
        if(!started) { startReading(); }

        DocumentNode2 node = current.document;
        current = null;
        if (error != null) throw new ExportException(error);
        counter.incrementAndGet();
        source.limit--;
        return node;
    }

    @Override
    public long position() {
        return source.reader.position();
    }
}
