/*
 * Tracks the expanded explorer nodes through the NodeStateListener callbacks and reapplies them to
 * the viewer on each refresh. It also holds the set of root nodes it waits for. Subclasses receive
 * folder updates through the listener field, and apply removes each node that has arrived. isDone
 * reports true once that set is empty or stop has been called.
 */
package t3.eldanex.gui.expand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;

import app.explorer.tree.TeamFolderNode;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.common.NodeStateListener;

/**
 * Keeps which explorer nodes are open while the tree's roots are still arriving, and opens them
 * again once every root it waits for has come.
 */
public abstract class ExpandCacheBase implements NodeStateListener {

    /** Handed to the tree's provider, which calls it when a shared folder arrives. */
    protected final BiConsumer<TeamFolderNode, String> listener = this::onUpdate;
    /**
     * Copied from the nodes given, so later changes to that list do not affect the wait.
     */
    private final Set<Object> waiting;
    private final Set<Object> expanded = new HashSet<>();
    private final String name;
    private boolean stopped;

    protected ExpandCacheBase(TreeViewer viewer, List nodes, String name) {
        this.waiting = new HashSet<>(nodes);
        this.name = name;
        // onStart runs inside this constructor, before a subclass's field initializers and
        // constructor body, so an override must not rely on them.
        onStart();
    }

    public abstract void onUpdate(TeamFolderNode node, String updatedName);

    public void onStart() {
    }

    public String getName() {
        return name;
    }

    public boolean isDone() {
        return stopped || waiting.isEmpty();
    }

    public void stop() {
        stopped = true;
    }

    /** A root arrived: it is waited for no more; an update with no node ends the wait. */
    protected void apply(TeamFolderNode node, String updatedName) {
        if (node == null) {
            // A null node clears the whole wait, so isDone becomes true.
            waiting.clear();
        } else {
            waiting.remove(node);
        }
    }

    /** Opens the nodes that were open again. */
    protected void restore(TreeViewer viewer) {
        List<Object> open = new ArrayList<>(expanded);
        viewer.setExpandedElements(open.toArray());
    }

    @Override
    public void onExpanded(TreeNode node) {
        expanded.add(node);
    }

    @Override
    public void onCollapsed(TreeNode node) {
        expanded.remove(node);
    }

    @Override
    public void onStateChanged(TreeViewer viewer) {
        // Replaces the whole set with what the viewer shows as expanded right now, discarding the
        // expand and collapse events recorded before.
        expanded.clear();
        expanded.addAll(List.of(viewer.getExpandedElements()));
    }

    @Override
    public void onSelected(TreeNode node, boolean byUser) {
    }

    @Override
    public void onRefreshed(TreeViewer viewer) {
        // Every refresh reopens the remembered nodes, whether or not the wait is done.
        restore(viewer);
    }
}
