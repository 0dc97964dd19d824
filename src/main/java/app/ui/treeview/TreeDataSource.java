/*
 * Supplies the path view with its nodes, the maximum number it shows, and the selected node, which
 * callers can read, set and watch through listeners.
 */
package app.ui.treeview;

import java.util.List;
import java.util.Optional;

/**
 * The nodes of the path view, from the root to the deepest node shown, and the selected one.
 */
interface TreeDataSource {
    List<TreeNode> getItems();

    /** How many of the last nodes the view shows at most. */
    int getLimit();

    Optional<TreeNode> getSelected();

    void setSelected(TreeNode selection);

    void addListener(ModelListener listener);
}
