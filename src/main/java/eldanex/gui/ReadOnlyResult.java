/*
 * Results of ReadOnlyChecker.check, one per blocking check it makes.
 */
package eldanex.gui;

/**
 * Outcome of a read-only check: allowed, or the reason the feature is blocked.
 */
enum ReadOnlyResult {
    /** The document id is projected out, so written documents would lose it. */
    BLOCKED_ID_EXCLUDED,
    /** The collection is read-only. */
    BLOCKED_READ_ONLY,
    /** The connection or collection is read-locked. */
    BLOCKED_READ_LOCK,
    /**
     * Returned only when every check passes.
     */
    ALLOWED
}
