/*
 * Wraps a CheckboxTreeViewer whose content provider must be an ITreeContentProvider, since
 * setChecked casts to it to walk up from a node.
 */
package t3.eldanex.gui.viewers;

import java.util.Arrays;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;

import app.explorer.tree.TreeNode;
import t3.utils.swt.DisplayUtils;

/**
 * Keeps a check box tree's states whole: a checked node checks all below it, and a node above is
 * checked when all its children are and grey when only some are.
 */
public class CheckStateManager {

    private final CheckboxTreeViewer viewer;

    public CheckStateManager(CheckboxTreeViewer viewer) {
        this.viewer = viewer;
    }

    /** Checks or unchecks the node with everything below it, and sets the nodes above to match. */
    public void setChecked(TreeNode node, boolean checked) {
        viewer.setSubtreeChecked(node, checked);
        ITreeContentProvider content = (ITreeContentProvider) viewer.getContentProvider();
        // Walks up one parent at a time, so each parent reads children that the step below has
        // already updated.
        for (Object parent = content.getParent(node); parent != null; parent = content.getParent(parent)) {
            Object[] children = content.getChildren(parent);
            long checkedChildren = Arrays.stream(children).filter(viewer::getChecked).count();
            boolean grey = Arrays.stream(children).anyMatch(viewer::getGrayed)
                    || checkedChildren > 0 && checkedChildren < children.length;
            viewer.setChecked(parent, checkedChildren > 0);
            viewer.setGrayed(parent, grey);
        }
    }

    /** Sets the node's own state; may be called from any thread. */
    public void updateCheckState(TreeNode node, boolean checked) {
        // Runs later on the display thread and does nothing once the tree is disposed; unlike
        // setChecked, it leaves the subtree and the parents as they are.
        DisplayUtils.asyncExec(() -> {
            if (!viewer.getControl().isDisposed()) {
                viewer.setChecked(node, checked);
            }
        });
    }
}
