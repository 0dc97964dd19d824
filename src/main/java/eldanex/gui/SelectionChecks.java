/*
 * Static checks that menu code runs over a list of selected tree nodes, which may hold objects of
 * any type. Each contains method scans the whole list and returns true at the first node that
 * matches, so an empty list always gives false. isAllowed builds on containsReadOnly, and
 * canPasteInto judges one paste target from flags the caller has already worked out.
 */
package eldanex.gui;

import java.util.List;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.tree.ReplicaMemberItem;
import t3.utils.tree.StatsNode;
import t3.utils.tree.SystemCollection;

/**
 * Rules over lists of selected tree nodes: replica, system and read-only nodes.
 */
public final class SelectionChecks {

    /**
     * Matched case-sensitively against the start of a node's name, so "system.users" counts and
     * "System.users" does not.
     */
    private static final String SYSTEM_PREFIX = "system.";

    private SelectionChecks() {
    }

    /**
     * @return Whether a node is a replica member or lies below one.
     */
    public static boolean containsReplicaNodes(List<?> nodes) {
        for (Object node : nodes) {
            // Walks from each node up through its parents, visiting only StatsNode instances, so
            // the walk stops at the first parent that is not one, including a null parent. A
            // collection below a replica member therefore counts, because the walk reaches the
            // member.
            for (Object n = node; n instanceof StatsNode; n = ((StatsNode) n).getParentNode()) {
                if (n instanceof ReplicaMemberItem) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return Whether a node is a system collection (or named "system.*"), or is on a connection
     * of the program itself.
     */
    public static boolean containsSystemNodes(List<?> nodes) {
        for (Object node : nodes) {
            if (node instanceof SystemCollection) {
                return true;
            }
            // Nodes that are not StatsNode, such as plain strings in the list, are skipped here
            // rather than failing the cast.
            if (node instanceof StatsNode) {
                StatsNode statsNode = (StatsNode) node;
                String name = statsNode.getName();
                Connection connection = statsNode.getConnection();
                // A null name or null connection cannot match its own test, so the other test
                // alone decides the answer.
                if ((name != null && name.startsWith(SYSTEM_PREFIX))
                        || (connection != null && connection.getInfo().isSystem())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the same answer as containsSystemNodes for every list, because it only delegates to
     * it.
     */
    public static boolean containsSystem(List<?> nodes) {
        return containsSystemNodes(nodes);
    }

    /**
     * @return Whether a node is read-only (its connection, or the node itself).
     */
    public static boolean containsReadOnly(List<?> nodes) {
        for (Object node : nodes) {
            // Nodes that are not StatsNode never count as read-only.
            if (node instanceof StatsNode && ((StatsNode) node).isReadOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param canAdd The target accepts new items
     * @param single Exactly one target is selected
     * @param info The target's connection
     * @return Whether items can be pasted into the target: one target that accepts items, on a
     * connection whose writes are not locked.
     */
    public static boolean canPasteInto(boolean canAdd, boolean single, ConnectionInfo info) {
        // A null info gives false before isWriteLocked is called, so a target with no connection
        // is never pasteable.
        return canAdd && single && info != null && !info.isWriteLocked();
    }

    /**
     * @return Whether the tree selection may be used although the active tab's connection is
     * read-only: some nodes are selected and none is on a read-only connection.
     */
    public static boolean isAllowed(List<?> selectedNodes) {
        // A null or empty selection is never allowed, so the result is true only when there is at
        // least one node and none of them is read-only.
        return selectedNodes != null && !selectedNodes.isEmpty() && !containsReadOnly(selectedNodes);
    }
}
