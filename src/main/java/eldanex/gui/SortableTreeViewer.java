/*
 * A JFace TreeViewer whose only addition is setSortOrder: INSERTION_ORDER removes any comparator,
 * and a null order changes nothing.
 */
package eldanex.gui;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * A tree viewer whose sibling order is chosen by a {@link SortOrder}.
 */
public class SortableTreeViewer extends TreeViewer {

    public SortableTreeViewer(Tree tree) {
        super(tree);
    }

    /** Shows the nodes in the order given, refreshing the tree. */
    public void setSortOrder(SortOrder order) {
        if (order == SortOrder.INSERTION_ORDER) {
            // Removing the comparator leaves the content provider's order, and JFace refreshes the
            // viewer on setComparator.
            setComparator(null);
        }
    }
}
