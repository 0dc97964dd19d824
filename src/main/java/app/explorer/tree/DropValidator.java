/*
 * Static helpers that cannot be instantiated: validate decides whether a drop is allowed,
 * applyDrop refreshes the view after a drop, and checkMove tests whether stored items may be
 * replaced.
 */
package app.explorer.tree;

import java.util.List;

import t3.utils.connman.ProxySource;
import t3.utils.connman.ResourceStore;

/**
 * The rules a drop in the explorer keeps: what may land where, and what follows a drop.
 */
final class DropValidator {

    private DropValidator() {
    }

    /**
     * Whether the moved node may land on the target: it needs an id, and the folder of stored
     * items the drop goes into (the target, or the nearest above it) must take its kind.
     */
    static boolean validate(TreeNode target, TreeNode moved, String movedId) {
        if (movedId == null) {
            return false;
        }
        TreeNode node = target;
        // Walks up the parents to the nearest ContainerNode; when there is none above, the drop is
        // allowed.
        while (node != null && !(node instanceof ContainerNode)) {
            node = node.getParent();
        }
        return node == null || ((ContainerNode) node).acceptsChild(moved);
    }

    /**
     * After a drop the target is read again and shown open; answers whether the drop succeeded.
     */
    static boolean applyDrop(ShareTreeView view, boolean succeeded, Object target, boolean copy) {
        // Only a successful drop onto a tree node refreshes anything. The node reloads its
        // children first so the viewer's refresh shows the new content, and then the node is
        // opened.
        if (succeeded && target instanceof TreeNode node) {
            node.refresh();
            view.treeViewer.refresh();
            view.treeViewer.setExpandedState(node, true);
        }
        return succeeded;
    }

    /** Whether the store may take the copies in place of the items they replace. */
    static boolean checkMove(ResourceStore store, List<ProxySource> replaced, List<ProxySource> copies) {
        return store != null && copies.stream().allMatch(ProxySource::isAccessible)
                && replaced.stream().allMatch(ProxySource::isAccessible);
    }
}
