/*
 * Carries one index row between its encrypted parts and IndexStore. IndexStore writes
 * encryptedValue to the name column, encryptedType to type, the record id to record_id, the
 * timestamp as text to ts and encryptedKeys to data. It reads them back into this constructor in
 * the same order.
 */
package t3.core.store.entity.index;

import java.time.LocalDateTime;

import t3.core.model.RecordId;

/**
 * An {@link IndexEntry} as stored: the value's name and type, and the joined keys, encrypted. The
 * arguments follow IndexEntry's order, the value being given as its name and type.
 */
public class EncodedEntry {
    private final byte[] encryptedValue;
    private final byte[] encryptedType;
    private final RecordId recordId;
    /**
     * Kept in the clear and stored as ISO-8601 text, so it can be read back without decryption.
     */
    private final LocalDateTime timestamp;
    private final byte[] encryptedKeys;

    public EncodedEntry(final byte[] encryptedValue, final byte[] encryptedType, final RecordId recordId,
                        final LocalDateTime timestamp, final byte[] encryptedKeys) {
        this.encryptedValue = encryptedValue;
        this.encryptedType = encryptedType;
        this.recordId = recordId;
        this.timestamp = timestamp;
        this.encryptedKeys = encryptedKeys;
    }

    public byte[] getEncryptedValue() {
        return encryptedValue;
    }

    public byte[] getEncryptedType() {
        return encryptedType;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getEncryptedKeys() {
        return encryptedKeys;
    }
}
