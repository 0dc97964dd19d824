/*
 * Ties the changes one write made to a document key, its record and its time.
 */
package t3.mongo.storage.entry.update;

import java.time.LocalDateTime;
import java.util.List;

import t3.core.model.RecordId;
import t3.core.value.ValueParser;

/**
 * The changes one recorded write made to one document, found by the document's key.
 */
public class IndexEntry {
    /**
     * The key the entry is looked up by.
     */
    private final ValueParser key;
    private final RecordId recordId;
    private final LocalDateTime timestamp;
    /**
     * Kept as given, not copied, so callers share the list.
     */
    private final List<ItemType> changes;

    public IndexEntry(ValueParser key, RecordId recordId, LocalDateTime timestamp, List<ItemType> changes) {
        this.key = key;
        this.recordId = recordId;
        this.timestamp = timestamp;
        this.changes = changes;
    }

    public ValueParser getKey() {
        return key;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public List<ItemType> getChanges() {
        return changes;
    }
}
