package t3.utils.al;

/**
 * A migration plan: the tree of stages and fields that turns SQL rows into documents.
 */
public record QueryPlan(RelationNode root) {

    public RelationNode getRoot() {
        return root;
    }
}
