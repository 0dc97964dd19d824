/*
 * Keeps a collection's fixed history setting apart from the per-operation choice to record.
 * enabled never changes after construction. recording starts equal to it, may be switched by the
 * editor for the current operation, and is reset to enabled by startOperation before the next one.
 * For example, with enabled true, a switch to false lasts until startOperation makes it true
 * again.
 */
package t3.core.history;

/**
 * The Collection History choice of one edit operation: whether the documents it updates are added
 * to the history kept for their collection. The editors call it under two sets of names, which
 * answer alike: isAllowed/isEnabled, hasCollection/isSupported, isRecording/isAddUpdatedDocuments.
 */
public class CollectionHistory {

    private final String namespace;
    private final boolean enabled;
    private boolean recording;

    /**
     * @param namespace "database.collection" of the edited documents, or null when the edit has none
     * @param enabled whether history is kept for that collection; new operations record if it is
     */
    public CollectionHistory(String namespace, boolean enabled) {
        this.namespace = namespace;
        this.enabled = enabled;
        // setRecording is not checked against enabled or the namespace, so recording can be true
        // for a disabled collection or one with no namespace; isAvailable tells whether history is
        // kept.
        this.recording = enabled;
    }

    public boolean hasCollection() {
        return namespace != null;
    }

    public boolean isSupported() {
        return hasCollection();
    }

    /** Whether history is kept for the collection. */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllowed() {
        return isEnabled();
    }

    /** Whether the edit has a collection whose history is kept. */
    public boolean isAvailable() {
        return hasCollection() && isEnabled();
    }

    /** Whether the current operation adds the documents it updates to the history. */
    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isAddUpdatedDocuments() {
        return isRecording();
    }

    public void setAddUpdatedDocuments(boolean add) {
        setRecording(add);
    }

    /** Starts a new operation, which records as the collection's setting says until changed. */
    public void startOperation() {
        recording = enabled;
    }
}
