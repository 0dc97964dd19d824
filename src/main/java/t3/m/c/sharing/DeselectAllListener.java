/*
 * A selection listener that, when its button fires, walks the items the shared-folder tree returns
 * and sets each one unchecked through the tree's check-state manager.
 */
package t3.m.c.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.TreeNode;

/**
 * Unchecks every node of the shared-folder tree.
 */
class DeselectAllListener extends SelectionAdapter {

    private final SharedFolderTree tree;

    DeselectAllListener(SharedFolderTree tree) {
        this.tree = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (Object item : tree.getItems()) {
            tree.checkStateManager.setChecked((TreeNode) item, false);
        }
    }
}
