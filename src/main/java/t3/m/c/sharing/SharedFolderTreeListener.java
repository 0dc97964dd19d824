/*
 * Listens for expansions in the shared-folder tree. When an expanded node is checked, it sets the
 * node checked again once the expansion is done, so the newly created child items receive the
 * check state; a collapse needs nothing.
 */
package t3.m.c.sharing;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import app.explorer.tree.TreeNode;

/**
 * Gives the children a node shows on expanding the node's check state.
 */
class SharedFolderTreeListener implements ITreeViewerListener {

    private final SharedFolderTree tree;

    SharedFolderTreeListener(SharedFolderTree tree) {
        this.tree = tree;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        TreeNode node = (TreeNode) event.getElement();
        if (tree.isChecked(node)) {
            // The children's items exist only after the expansion has run.
            tree.getDisplay().asyncExec(() -> tree.checkStateManager.setChecked(node, true));
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
    }
}
