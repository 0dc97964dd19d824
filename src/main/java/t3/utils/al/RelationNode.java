/*
 * Pairs a stage's join spec with the single node that builds each joined row's output.
 */
package t3.utils.al;

/**
 * A stage of the plan and the node that builds the documents (or sub-documents) of its rows.
 */
public record RelationNode(JoinSpec joinSpec, Node2 child) implements ParentNode {

    public JoinSpec getJoinSpec() {
        return joinSpec;
    }

    public Node2 getChild() {
        return child;
    }
}
