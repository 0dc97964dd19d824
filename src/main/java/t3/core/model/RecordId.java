/*
 * Wraps the long held in the store's record_id columns; ChangeHistory makes ids from milliseconds
 * and uses 0 for the namespaces entry and for reads from the start.
 */
package t3.core.model;

/**
 * Identifies one recorded operation in the secure store; all documents, index entries and results of
 * the operation share it. Ids are ordered by their value.
 */
public final class RecordId {
    private final long value;

    public RecordId(final long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
