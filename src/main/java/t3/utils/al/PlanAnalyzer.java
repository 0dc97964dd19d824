/*
 * Searches a plan's tree depth-first for the stage whose dataset carries a given name, so a nested
 * stage can reach the stage it joins to. The search follows a relation's single child and a
 * children node's mappings in order; any other node ends that branch with null.
 */
package t3.utils.al;

import org.apache.commons.math3.util.Pair;

/**
 * Looks up the stages of a plan.
 */
public class PlanAnalyzer {

    private final QueryPlan plan;

    public PlanAnalyzer(QueryPlan plan) {
        this.plan = plan;
    }

    /** The stage whose dataset is the stage's parent dataset, or null. */
    public JoinSpec findParent(JoinSpec stage) {
        // The root stage has no parent name, so it gives null without searching.
        return stage.getParentName() == null ? null : find(plan.getRoot(), stage.getParentName());
    }

    /**
     * With duplicate dataset names the first one in pre-order wins, because each branch returns on
     * its first hit.
     */
    private static JoinSpec find(Node2 node, String name) {
        if (node instanceof RelationNode relation) {
            if (relation.getJoinSpec().getSource().getName().equals(name)) {
                return relation.getJoinSpec();
            }
            return find(relation.getChild(), name);
        }
        if (node instanceof ChildrenNode children) {
            for (Pair<String, Node2> mapping : children.getMappings()) {
                JoinSpec found = find(mapping.getValue(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
