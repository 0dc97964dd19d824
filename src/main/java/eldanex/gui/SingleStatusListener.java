/*
 * Menu listener that asks the tree menu builder to open server status with no server given, unlike
 * ServerStatusListener, which passes one server's config.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the server status of the selected connection.
 */
class SingleStatusListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    SingleStatusListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openServerStatus();
    }
}
