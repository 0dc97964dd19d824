/*
 * Wraps an iterator of (document, passed the filter) pairs and keeps a count of pairs taken, along
 * with a remaining-document limit held for the reader. Once the iterator is empty, every call
 * returns a fresh (null, false) pair and position stops growing.
 */
package t3.utils.docsource;

import java.util.Iterator;

import org.apache.commons.math3.util.Pair;

import app.utils.document.DocumentNode2;

/**
 * Results in order, each a document paired with whether it passed the filter. Once they run out
 * nextPair gives (null, false).
 */
class ResultQueue {
    /**
     * How many more documents the reader may return; -1 for no limit.
     */
    int limit;
    /**
     * How many pairs were taken so far.
     */
    long position;
    private final Iterator<Pair<DocumentNode2, Boolean>> pairs;

    ResultQueue(Iterator<Pair<DocumentNode2, Boolean>> pairs, int limit) {
        this.pairs = pairs;
        this.limit = limit;
    }

    Pair<DocumentNode2, Boolean> nextPair() {
        if (!pairs.hasNext()) {
            return new Pair<>(null, false);
        }
        position++;
        return pairs.next();
    }
}
