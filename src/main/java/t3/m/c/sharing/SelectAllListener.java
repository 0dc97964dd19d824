/*
 * A selection listener that, when its button fires, passes each item the shared-folder tree
 * returns to the tree's checkNode.
 */
package t3.m.c.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.TreeNode;

/**
 * Checks every node of the shared-folder tree.
 */
class SelectAllListener extends SelectionAdapter {

    private final SharedFolderTree tree;

    SelectAllListener(SharedFolderTree tree) {
        this.tree = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Object item : tree.getItems()) {
            tree.checkNode((TreeNode) item);
        }
    }
}
