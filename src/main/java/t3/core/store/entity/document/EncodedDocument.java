/*
 * Holds the stored form of a document: the record id and timestamp in the clear beside the
 * encrypted key and payload bytes. Fields are set once, but both arrays are returned as held,
 * without copying, so a change made through a getter alters this record too.
 */
package t3.core.store.entity.document;

import java.time.LocalDateTime;

import t3.core.model.RecordId;

/**
 * A {@link Document2} as stored: key and payload encrypted.
 */
public class EncodedDocument {
    private final RecordId recordId;
    private final byte[] encryptedKey;
    private final LocalDateTime timestamp;
    private final byte[] encryptedPayload;

    public EncodedDocument(final RecordId recordId, final byte[] encryptedKey, final LocalDateTime timestamp,
                           final byte[] encryptedPayload) {
        this.recordId = recordId;
        this.encryptedKey = encryptedKey;
        this.timestamp = timestamp;
        this.encryptedPayload = encryptedPayload;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getEncryptedPayload() {
        return encryptedPayload;
    }
}
