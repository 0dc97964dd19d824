/*
 * Compares a list of comparison entries one at a time, fetching each pair again. An entry is only
 * compared when the ids it recorded still match the ids of the fetched documents; otherwise its
 * result is null. fetchRange replaces the shared iterator with one over a slice of the list, and
 * each call to nextPair consumes one entry from it. cancel sets a flag that fetchRange checks
 * before each entry.
 */
package app.comparison;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.compare.gui.entry.ComparisonEntry;
import t3.compare.gui.result.ComparisonResult;
import t3.compare.gui.result.DocumentPair;
import t3.utils.document.compare.DocumentComparator;
import t3.utils.connman.Connection;

public class DocPairRetriever {
    /**
     * volatile, so a cancel from another thread is seen by the fetchRange loop. Nothing in this
     * class resets the flag, so later fetchRange calls on the same object stop at their first
     * entry.
     */
    protected volatile boolean interrupted = false;
    
    protected final List entries;

    private final Connection sourceConnection;
    private final Connection targetConnection;

    /**
     * State shared by hasNext, comparePair and fetchRange. fetchRange replaces it, so hasNext
     * reports on the most recently fetched range.
     */
    private Iterator iterator;

    private final FieldFilterList ignoredFields;
    private final ComparisonConfig options;
    
    
    public DocPairRetriever(List entries, Connection sourceConnection, Connection targetConnection, FieldFilterList ignoredFields, ComparisonConfig options) {
        this.entries = entries;
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.ignoredFields = ignoredFields;
        this.options = options;
        this.iterator = entries.iterator();
    }
    
    /**
     * Subclasses can override this to change how each entry in fetchRange is processed.
     */
    protected ComparisonResult nextPair() {
        return comparePair();
    }
    
    public void cancel() {
        interrupted = true;
    }
    
    public boolean hasNext(){
        return iterator.hasNext();
    }
    
    public ComparisonResult comparePair(){
        // Consumes one entry; calling this after hasNext returns false throws
        // NoSuchElementException.
        ComparisonEntry entry = (ComparisonEntry) iterator.next();
        DocPairBuilder builder = new DocPairBuilder(options);
        DocumentPair pair = builder.fetchPair(entry, sourceConnection, targetConnection);
        
        // A skipped entry keeps whatever state it had before, because compare is never called for
        // it.
        if (isDifferent(entry.getSourceId(), pair.getSourceId()) ||
                isDifferent(entry.getTargetId(), pair.getTargetId())
                ) {
            // Something has changed since this entry was last compared, so it is not compared
            return null;
        } else {
            return builder.compare(pair, entry, ignoredFields);
        }
    }
    
    private boolean isDifferent(Object o1, Object o2) {
        // Account for byte arrays not implementing equals()
        if((o1 instanceof byte[]) && (o2 instanceof byte[]))
            return !Arrays.equals((byte[])o1, (byte[])o2);
        // ..and documents, which go through the document comparator
        else if((o1 instanceof Document) && (o2 instanceof Document))
            return !DocumentComparator.isMatch((Document)o1, (Document)o2, options);
        else
            return !Objects.equals(o1, o2);
    }
    
    public List fetchRange(int offset, int limit){
        ComparisonResult r;
        List list = new ArrayList();

        // Clamped to the list end. For example, offset 10 and limit 5 on 12 entries covers entries
        // 10 and 11 and returns two results. An offset beyond the list size throws
        // IndexOutOfBoundsException.
        iterator = entries.subList(offset, Math.min(offset + limit, entries.size())).iterator();

        while (iterator.hasNext()) {
            if (interrupted) {
                Logger.debug("DocPairRetriever interrupted");
                break;
            }
            r = nextPair();
            // Null results are added too, so the list has one slot per processed entry.
            list.add(r);
        }
        Logger.debug("DocPairRetriever finished");
        return list;
    }

    /**
     * Counts every entry, not just the range last fetched.
     */
    public long getTotalCount(){
        return entries.size();
    }
}
