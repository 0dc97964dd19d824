/*
 * A plain holder that a compare fills through the setters and readers take through the getters; it
 * computes nothing itself. Every collection starts as an empty immutable List.of or Set.of, so a
 * reader never sees null before its setter runs, but adding to those defaults throws
 * UnsupportedOperationException. The setters keep the given collections as they are, so later
 * changes by the caller show through. The config passed to the constructor is kept as the one the
 * compare ran with.
 */
package app.comparison;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;

/**
 * The summary of a compare of two collections: the matching documents, the differing pairs (by
 * _id), the documents of one side only, the keys with multiple matches, what was scanned and
 * skipped, and the differing field paths.
 */
public class ComparisonResult {
    private final ComparisonConfig config;
    /**
     * Null until setStartTime is called, because the constructor does not set it.
     */
    private Instant startTime;
    /**
     * Each pair holds one id per side for matched documents whose content differs; ids are plain
     * Object, so any id type fits.
     */
    private List<Pair<Object, Object>> mismatchingDocuments = List.of();
    private Set<Object> sourceOnlyDocuments = Set.of();
    private Set<Object> targetOnlyDocuments = Set.of();
    private Collection<MismatchGroup> multipleMatches = List.of();
    /**
     * The skipped counts are kept apart from the scanned ones, and nothing here ties them together
     * or keeps skipped at most scanned.
     */
    private long skippedSourceDocuments;
    private long skippedTargetDocuments;
    private long sourceDocumentsScanned;
    private long targetDocumentsScanned;
    private long matchedDocuments;
    /**
     * A raw list of the differing field paths; the declaration does not fix its element type.
     */
    private List differences = List.of();

    public ComparisonResult(ComparisonConfig config) {
        this.config = config;
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public List<Pair<Object, Object>> getMismatchingDocuments() {
        return mismatchingDocuments;
    }

    public void setMismatchingDocuments(List<Pair<Object, Object>> mismatchingDocuments) {
        this.mismatchingDocuments = mismatchingDocuments;
    }

    public Set<Object> getSourceOnlyDocuments() {
        return sourceOnlyDocuments;
    }

    public void setSourceOnlyDocuments(Set<Object> sourceOnlyDocuments) {
        this.sourceOnlyDocuments = sourceOnlyDocuments;
    }

    public Set<Object> getTargetOnlyDocuments() {
        return targetOnlyDocuments;
    }

    public void setTargetOnlyDocuments(Set<Object> targetOnlyDocuments) {
        this.targetOnlyDocuments = targetOnlyDocuments;
    }

    public Collection<MismatchGroup> getMultipleMatches() {
        return multipleMatches;
    }

    public void setMultipleMatches(Collection<MismatchGroup> multipleMatches) {
        this.multipleMatches = multipleMatches;
    }

    public long getSkippedSourceDocuments() {
        return skippedSourceDocuments;
    }

    public void setSkippedSourceDocuments(long skippedSourceDocuments) {
        this.skippedSourceDocuments = skippedSourceDocuments;
    }

    public long getSkippedTargetDocuments() {
        return skippedTargetDocuments;
    }

    public void setSkippedTargetDocuments(long skippedTargetDocuments) {
        this.skippedTargetDocuments = skippedTargetDocuments;
    }

    public long getSourceDocumentsScanned() {
        return sourceDocumentsScanned;
    }

    public void setSourceDocumentsScanned(long sourceDocumentsScanned) {
        this.sourceDocumentsScanned = sourceDocumentsScanned;
    }

    public long getTargetDocumentsScanned() {
        return targetDocumentsScanned;
    }

    public void setTargetDocumentsScanned(long targetDocumentsScanned) {
        this.targetDocumentsScanned = targetDocumentsScanned;
    }

    public long getMatchedDocuments() {
        return matchedDocuments;
    }

    public void setMatchedDocuments(long matchedDocuments) {
        this.matchedDocuments = matchedDocuments;
    }

    public List getDifferences() {
        return differences;
    }

    public void setDifferences(List differences) {
        this.differences = differences;
    }
}
