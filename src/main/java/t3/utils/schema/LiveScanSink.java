/*
 * Lets a live schema scan push each merged schema to its receiver under the receiver's lock. The
 * scan also polls the receiver on whether to stop or keep reading, marks itself active, and
 * reports when it ends.
 */
package t3.utils.schema;

import app.utils.document.DocumentNode2;

/**
 * The receiver of a live schema scan: shown each new state of the schema, it says when the scan
 * should stop.
 */
public interface LiveScanSink {
    /** The lock held while the schema is merged and shown. */
    Object getLock();

    void update(DocumentNode2 schema);

    /** The scan ended; interrupted is set when it was interrupted or failed. */
    void finish(boolean interrupted);

    boolean isStopRequested();

    /** Whether more documents are wanted. */
    boolean hasPendingRequest();

    void setActive(boolean active);
}
