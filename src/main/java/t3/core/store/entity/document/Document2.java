/*
 * Holds the plain parts of one saved document: a record id, a key, a timestamp and the payload
 * bytes, all set once. The payload array is returned itself, not copied, so a change made through
 * the getter is seen by every holder.
 */
package t3.core.store.entity.document;

import java.time.LocalDateTime;

import t3.core.model.RecordId;

/**
 * A document saved for a recorded operation: its key, the time and the payload (plain form).
 */
public class Document2 {
    private final RecordId recordId;
    private final String key;
    private final LocalDateTime timestamp;
    private final byte[] payload;

    public Document2(final RecordId recordId, final String key, final LocalDateTime timestamp,
                     final byte[] payload) {
        this.recordId = recordId;
        this.key = key;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public String getKey() {
        return key;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }
}
