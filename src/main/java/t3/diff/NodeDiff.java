/*
 * Pairs an optional source node with an optional target node. The constructor accepts null on
 * either side, and the getters wrap the fields with Optional.ofNullable, so a missing side reads
 * as empty rather than null.
 */
package t3.diff;

import java.util.Optional;

import app.utils.document.DocumentNode;

/**
 * One difference of two document trees: a field with its node on the source side, the target
 * side, or both when its value differs.
 */
public class NodeDiff {
    private final DocumentNode sourceNode;
    private final DocumentNode targetNode;

    public NodeDiff(DocumentNode sourceNode, DocumentNode targetNode) {
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
    }

    public Optional<DocumentNode> getSourceNode() {
        return Optional.ofNullable(sourceNode);
    }

    public Optional<DocumentNode> getTargetNode() {
        return Optional.ofNullable(targetNode);
    }
}
