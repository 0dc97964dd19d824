/*
 * Holds the two documents of one compare entry and classifies the pair by which side is present.
 * At most one of isMatched, isSourceOnly and isTargetOnly is true, and when both documents are
 * null all three are false.
 */
package t3.compare.gui.result;

import org.bson.Document;

/**
 * The source and the target document of a compare entry, as read now; either may be null.
 */
public class DocumentPair {
    private final Document sourceDocument;
    private final Document targetDocument;

    public DocumentPair(Document sourceDocument, Document targetDocument) {
        this.sourceDocument = sourceDocument;
        this.targetDocument = targetDocument;
    }

    public boolean isMatched() {
        return sourceDocument != null && targetDocument != null;
    }

    public boolean isSourceOnly() {
        return sourceDocument != null && targetDocument == null;
    }

    public boolean isTargetOnly() {
        return sourceDocument == null && targetDocument != null;
    }

    public Document getSourceDocument() {
        return sourceDocument;
    }

    public Document getTargetDocument() {
        return targetDocument;
    }

    public Object getSourceId() {
        // The id is read from the "_id" field and is null for an absent document, like the null
        // side of a ComparisonEntry.
        return sourceDocument == null ? null : sourceDocument.get("_id");
    }

    public Object getTargetId() {
        return targetDocument == null ? null : targetDocument.get("_id");
    }
}
