/*
 * Passes the first selected element of a viewer to the subclass each time a context menu is
 * requested over the viewer's control.
 */
package t3.utils.ui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;

/**
 * Hands the viewer's selected element to {@link #onItemSelected(Object)} each time a context menu
 * is asked for over the viewer (right click or the menu key).
 */
public abstract class ViewerMenuAdapter {

    protected ViewerMenuAdapter(ColumnViewer viewer) {
        viewer.getControl().addListener(SWT.MenuDetect, e -> {
            Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
            // An empty selection yields null and no call is made; when several elements are
            // selected, only the first is passed.
            if (element != null) {
                onItemSelected(element);
            }
        });
    }

    /** Called with the element the menu is asked for. */
    protected abstract void onItemSelected(Object element);
}
