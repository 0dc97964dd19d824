/*
 * Applies expand or collapse to every element of a JFace tree viewer's current selection, either
 * one level or the whole subtree.
 */
package t3.utils.aq;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Expands and collapses the selected nodes of a tree viewer.
 */
public final class TreeExpander {

    private TreeExpander() {
    }

    /** Shows the children of each selected node, or with recursive all of its subtree. */
    public static void expand(TreeViewer viewer, boolean recursive) {
        for (Object element : viewer.getStructuredSelection().toList()) {
            // Level 1 opens only the node's direct children; ALL_LEVELS opens every descendant.
            viewer.expandToLevel(element, recursive ? AbstractTreeViewer.ALL_LEVELS : 1);
        }
    }

    /** Hides the children of each selected node; with recursive its whole subtree is collapsed too. */
    public static void collapse(TreeViewer viewer, boolean recursive) {
        for (Object element : viewer.getStructuredSelection().toList()) {
            if (recursive) {
                viewer.collapseToLevel(element, AbstractTreeViewer.ALL_LEVELS);
            } else {
                // Only this node's expanded state changes; its descendants are not collapsed.
                viewer.setExpandedState(element, false);
            }
        }
    }
}
