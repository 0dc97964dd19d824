/*
 * Returns the source's cached DocumentNode2 values in list order, then falls through to its
 * cursor, which may be null when everything was cached. With 3 cached documents and 2 more on the
 * cursor, hasNext is true five times and position ends at 5.
 */
package t3.utils.docsource;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.DocumentNode2;
import t3.utils.transfer.DocumentConverter;

/**
 * Returns the cached documents first, then the rest of the cursor when there is one, converting
 * each of its documents. position() counts the documents returned.
 */
class CachedDocumentReader implements DocumentReader {
    final CachedDocumentSource source;
    private int index = 0;
    private final AtomicLong counter = new AtomicLong(0L);

    CachedDocumentReader(CachedDocumentSource source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return index < source.cachedDocuments.size() || (source.cursor != null && source.cursor.hasNext());
    }

    @Override
    public DocumentNode2 next() {
        DocumentNode2 doc;
        if (index < source.cachedDocuments.size()) {
            // Cached entries are returned as stored; only cursor documents are converted and given
            // the root key name "_id".
            doc = (DocumentNode2) source.cachedDocuments.get(index++);
        } else {
            doc = DocumentConverter.convert((Document) source.cursor.next());
            doc.setKeyName("_id");
        }
        counter.incrementAndGet();
        return doc;
    }

    @Override
    public long position() {
        return counter.get();
    }
}
