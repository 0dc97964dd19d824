/*
 * Callbacks for an explorer tree's state changes: node events get the TreeNode, tree-wide ones the
 * TreeViewer, and onSelected's flag tells a user's selection from any other.
 */
package t3.eldanex.gui.common;

import org.eclipse.jface.viewers.TreeViewer;

import app.explorer.tree.TreeNode;

/**
 * Told when explorer nodes open, close, get selected, or the tree is shown again.
 */
public interface NodeStateListener {

    void onExpanded(TreeNode node);

    void onCollapsed(TreeNode node);

    void onStateChanged(TreeViewer viewer);

    void onSelected(TreeNode node, boolean byUser);

    void onRefreshed(TreeViewer viewer);
}
