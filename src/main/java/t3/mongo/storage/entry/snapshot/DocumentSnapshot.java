/*
 * Holds the full document from one write, tied to its record and its document id, as stored bytes.
 * Every field is set once by the constructor.
 */
package t3.mongo.storage.entry.snapshot;

import java.time.LocalDateTime;

import t3.core.model.RecordId;

/**
 * A whole document as it was at one recorded write (inserted or removed), as shell JSON bytes.
 */
public class DocumentSnapshot {
    private final RecordId recordId;
    /**
     * The document's id in string form.
     */
    private final String documentId;
    private final LocalDateTime timestamp;
    /**
     * The array passed in is kept and handed out as it is, so a change to it by a caller shows
     * here.
     */
    private final byte[] payload;

    public DocumentSnapshot(RecordId recordId, String documentId, LocalDateTime timestamp, byte[] payload) {
        this.recordId = recordId;
        this.documentId = documentId;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }
}
