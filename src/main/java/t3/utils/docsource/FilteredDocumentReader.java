/*
 * Reads from a ResultQueue, skipping pairs whose flag is false. It keeps one document of lookahead
 * so that hasNext can answer without consuming anything. A null document ends reading, and the
 * queue's shared limit stops reading once it reaches zero.
 */
package t3.utils.docsource;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocumentNode2;

class FilteredDocumentReader implements DocumentReader {
    DocumentNode2 nextDocument;
    final ResultQueue queue;

    FilteredDocumentReader(ResultQueue queue) {
        this.queue = queue;
        nextDocument = null;
    }

    @Override
    public boolean hasNext() {
        if (nextDocument == null) { nextDocument = fetchNext(); }
        return nextDocument != null && (queue.limit != 0); // have we filled the limit?
    }

    @Override
    public DocumentNode2 next() {
        if (!hasNext()) { throw new IllegalStateException(); }
        DocumentNode2 doc = nextDocument;
        nextDocument = fetchNext();
        queue.limit--;
        return doc;
    }

    /**
     * Pulls pairs until one is flagged true or carries a null document, which marks the end.
     */
    private DocumentNode2 fetchNext() {
        Pair<DocumentNode2, Boolean> nxt;
        do {
            nxt = queue.nextPair();
        } while (nxt.getFirst() != null && !nxt.getSecond());
        return nxt.getFirst();
    }

    @Override
    public long position() {
        return queue.position;
    }
}
