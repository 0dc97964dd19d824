/*
 * Has the owner reload its index names on every mouse press on the dropdown.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Reloads the index names of the collection when the user clicks the index name dropdown, so it
 * lists the indexes as they are now.
 */
class IndexNameComboMouseListener extends MouseAdapter {

    final IndexHintComposite owner;

    IndexNameComboMouseListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // Runs on each press, so the names are read again every time the user clicks.
        owner.refreshIndexNames();
    }
}
