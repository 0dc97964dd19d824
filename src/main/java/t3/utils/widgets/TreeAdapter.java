/*
 * Narrows EditingSupport to tree viewers; subclasses supply canEdit, the cell editor and the value
 * access.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Edits the value a {@link TreePanel} shows in its connection column.
 */
public abstract class TreeAdapter extends EditingSupport {

    protected TreeAdapter(TreeViewer viewer) {
        super(viewer);
    }
}
