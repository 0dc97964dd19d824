/*
 * Pulls raw documents from a DatabaseDocumentSource collection and converts each one to a
 * DocumentNode2 keyed on _id and labelled with its running index. Every failure is wrapped in an
 * ExportException whose message depends on the exception type.
 */
package t3.utils.docsource;

import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode2;
import t3.utils.transfer.DocumentConverter;
import t3.utils.transfer.IdFormatter;
import t3.utils.transfer.source.ExportException;

class SourceCursorReader implements DocumentReader {

    final DatabaseDocumentSource source;

    private final AtomicLong count;
    private final IdFormatter idFormatter;

    SourceCursorReader(DatabaseDocumentSource source) {
        this.source = source;

        count = new AtomicLong(0L);
        idFormatter = new IdFormatter();
    }

    @Override
    public boolean hasNext() {

        try {
            // Lets the source do its one-time finish work before the first check; later calls
            // return immediately.
            source.finish();

            return source.collection.hasNext();
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public DocumentNode2 next() {
        try {
            Document doc = source.collection.nextDocument();
            // Incremented before labelling, so the first document is labelled "(1) {_id : ...}",
            // or just "(1)" when it has no _id.
            count.incrementAndGet();
            DocumentNode2 newDoc = DocumentConverter.convert(doc);
            newDoc.setKeyName("_id");
            newDoc.setLabel("(" + count.get() + ")" + (newDoc.containsKey("_id") ? " {_id : " + idFormatter.format(newDoc.getKeyElement()) + "}" : ""));
            return newDoc;
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    @Override
    public long position() {
        return count.get();
    }

    private ExportException wrapException(Exception e){
        // MongoSocketException is tested before its superclass MongoException; only the last two
        // cases are logged here.
        if (e instanceof MongoSocketException) {
            return new ExportException("Connection error!", e);
        } else if (e instanceof MongoException) {
            return new ExportException("Database error!", e);
        } else if (e instanceof IllegalStateException) {
            Logger.error(e, "Unexpected error: " + e);
            return new ExportException("Connection was closed!", e);
        } else {
            Logger.error(e, "Unexpected error: " + e);
            return new ExportException("An error occurred while retrieving documents!", e);
        }
    }
}
