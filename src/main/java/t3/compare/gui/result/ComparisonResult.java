/*
 * Pairs the source and target node trees of one compared document pair and fills in missing
 * states. normalizeSource and normalizeTarget each walk one tree depth-first and mark every node
 * without a state as identical, leaving states already set alone. The two trees are normalized
 * separately.
 */
package t3.compare.gui.result;

import java.util.Comparator;

import app.utils.document.DiffState;
import app.utils.document.DocumentNode;
import app.utils.document.DocumentNode2;

/**
 * A compared document pair as two node trees whose nodes carry their {@link DiffState} and are
 * linked to their counterpart.
 */
public class ComparisonResult {
    private final DocumentNode2 source;
    private final DocumentNode2 target;

    public ComparisonResult(DocumentNode2 source, DocumentNode2 target) {
        this.source = source;
        this.target = target;
    }

    /** The source tree's root, whose state is the pair's. */
    public DocumentNode2 getNode() {
        return source;
    }

    public DocumentNode2 getSource() {
        return source;
    }

    public DocumentNode2 getTarget() {
        return target;
    }

    /** Gives the source tree's nodes without a state the state identical. */
    public void normalizeSource() {
        normalize(source);
    }

    public void normalizeTarget() {
        normalize(target);
    }

    private static void normalize(DocumentNode node) {
        if (node.getMode() == null) {
            node.applyMode(DiffState.IDENTICAL);
        }
        // The recursion visits every descendant, so a stateless node under a changed parent is
        // still marked identical.
        node.listChildren().forEach(ComparisonResult::normalize);
    }
}
