/*
 * Streams the source's cursor one document at a time, converting each raw Document to a
 * DocumentNode2 whose root key name is "_id". The cursor is read with no null check, so the source
 * must hold an open cursor before the reader is used.
 */
package t3.utils.docsource;

import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import app.utils.document.DocumentNode2;
import t3.utils.transfer.DocumentConverter;

/**
 * Reads the source's cursor, converting each document; position() counts the documents returned.
 */
class CursorDocumentReader implements DocumentReader {
    final CursorDocumentSource source;
    private final AtomicLong counter = new AtomicLong(0L);

    CursorDocumentReader(CursorDocumentSource source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.cursor.hasNext();
    }

    @Override
    public DocumentNode2 next() {
        DocumentNode2 doc = DocumentConverter.convert((Document) source.cursor.next());
        doc.setKeyName("_id");
        counter.incrementAndGet();
        return doc;
    }

    @Override
    public long position() {
        return counter.get();
    }
}
