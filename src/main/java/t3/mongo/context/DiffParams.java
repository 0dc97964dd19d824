/*
 * Carries two node trees for a diff and keeps both as given, without copying them.
 */
package t3.mongo.context;

import app.utils.document.DocumentNode2;

/**
 * The document before and after a write, as node trees, for a diff of the two.
 */
public class DiffParams {
    /**
     * The tree from before the write.
     */
    private final DocumentNode2 sourceTree;
    /**
     * The tree from after the write.
     */
    private final DocumentNode2 targetTree;

    public DiffParams(DocumentNode2 sourceTree, DocumentNode2 targetTree) {
        this.sourceTree = sourceTree;
        this.targetTree = targetTree;
    }

    public DocumentNode2 getSourceTree() {
        return sourceTree;
    }

    public DocumentNode2 getTargetTree() {
        return targetTree;
    }
}
