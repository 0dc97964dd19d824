/*
 * Counts values for a node of the result tree and builds the node's root-to-node path by walking
 * owner, which each subclass supplies.
 */
package t3.app.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a schema analysis result: a field, or one type a field was seen with; each counts the
 * values it stands for.
 */
public abstract class BaseStats {
    protected long count;

    public long getCount() {
        return count;
    }

    /** The node's label in the result tree. */
    public abstract String getName();

    /**
     * The nodes from the result's root down to this one, this one last: the path the schema path
     * view (app.ui.treeview) shows.
     */
    public List<BaseStats> getChildren() {
        // Each call builds a new list at the root and appends one node per level; e.g. the int
        // type of address.zip gives [root, address, zip, int].
        List<BaseStats> path = owner() == null ? new ArrayList<>() : owner().getChildren();
        path.add(this);
        return path;
    }

    /** The node this one belongs to: a field's parent, a type's field; null for the root. */
    protected abstract BaseStats owner();
}
