/*
 * A titled top node with no parent, whose children live in a synchronized list; it always counts
 * as a folder. getChildren copies the list under its lock, so callers iterate a snapshot that
 * later changes do not affect.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A top node of the explorer with a title and a list of child nodes.
 */
public abstract class NodeContainer extends TreeNode {

    /** The children; compound changes hold its lock. */
    protected final List<TreeNode> nodes = Collections.synchronizedList(new ArrayList<>());
    private String title;
    private boolean full;

    protected NodeContainer(String title) {
        super(null);
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Keeps whether the last listing saw an unchanged count. */
    public void resetState(boolean full) {
        this.full = full;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public Collection getChildren() {
        synchronized (nodes) {
            return new ArrayList<>(nodes);
        }
    }

    @Override
    public boolean hasChildren() {
        // A single call on the synchronized list is already synchronized, so isEmpty needs no
        // extra lock.
        return !nodes.isEmpty();
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
