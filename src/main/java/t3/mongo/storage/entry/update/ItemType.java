/*
 * Holds one change as optional documents for the two sides of the write.
 */
package t3.mongo.storage.entry.update;

import java.util.Optional;

import org.bson.Document;

/**
 * One change of a document: the field (by path) with its value before, after, or both.
 */
public class ItemType {
    /**
     * Typed as Object, so any id type may be stored.
     */
    private final Object documentId;
    /**
     * An empty side means the change has no value on that side; a null Optional is not refused
     * here.
     */
    private final Optional<Document> before;
    private final Optional<Document> after;

    public ItemType(Object documentId, Optional<Document> before, Optional<Document> after) {
        this.documentId = documentId;
        this.before = before;
        this.after = after;
    }

    public Object getDocumentId() {
        return documentId;
    }

    public Optional<Document> getBefore() {
        return before;
    }

    public Optional<Document> getAfter() {
        return after;
    }
}
