/*
 * Passes every selection of its menu item to openSelectedItem2 of the menu builder. The event is
 * ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the GridFS view of the selected bucket.
 */
class OpenGridFsViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenGridFsViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSelectedItem2();
    }
}
