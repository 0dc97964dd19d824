/*
 * Passes every selection of its menu item to openDirectConnection of the menu builder. The event
 * is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a direct connection to the selected replica set member.
 */
class OpenDirectConnectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenDirectConnectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openDirectConnection();
    }
}
