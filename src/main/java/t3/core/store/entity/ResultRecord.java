/*
 * Pairs a record id with a status text, both stored as given with no check and exposed read-only.
 */
package t3.core.store.entity;

import t3.core.model.RecordId;

/**
 * The outcome of one recorded operation, e.g. status "success".
 */
public class ResultRecord {
    private final RecordId recordId;
    private final String status;

    public ResultRecord(final RecordId recordId, final String status) {
        this.recordId = recordId;
        this.status = status;
    }

    public RecordId getRecordId() {
        return recordId;
    }

    public String getStatus() {
        return status;
    }
}
