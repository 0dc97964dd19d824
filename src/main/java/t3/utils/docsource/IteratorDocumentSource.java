/*
 * Adapts an Iterator the caller already holds. Every createReader wraps that same iterator, so a
 * second reader continues where the first stopped rather than starting over. count always gives
 * -2, and close does nothing.
 */
package t3.utils.docsource;

import java.util.Iterator;

/**
 * Documents handed over as an Iterator of DocumentNode2. The total count is unknown.
 */
public class IteratorDocumentSource implements DocumentSource {
    final Iterator iterator;

    public IteratorDocumentSource(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public DocumentReader createReader() {
        return new IteratorDocumentReader(this, iterator);
    }

    @Override
    public long count() {
        // -2 signals an unknown count, as in the cursor-based sources.
        return -2L;
    }

    @Override
    public void close() {
        // An iterator holds nothing to release.
    }

    @Override
    public String getDisplayString() {
        return "Documents";
    }
}
