/*
 * Adapts a plain Iterator of DocumentNode2 objects to DocumentReader, counting the documents
 * returned so that position reports how many have been read.
 */
package t3.utils.docsource;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import app.utils.document.DocumentNode2;

class IteratorDocumentReader implements DocumentReader {
    final Iterator iterator;
    final IteratorDocumentSource source;

    private final AtomicLong counter;

    IteratorDocumentReader(IteratorDocumentSource source, Iterator iterator) {
        this.source = source;
        this.iterator = iterator;
        counter = new AtomicLong(0L);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public DocumentNode2 next() {
        // Elements are cast, so an iterator holding any other type fails here with
        // ClassCastException.
        DocumentNode2 nd = (DocumentNode2)iterator.next();
        counter.incrementAndGet();
        return nd;
    }

    @Override
    public long position() {
        return counter.get();
    }
}
