/*
 * Passes every selection of its menu item to openCurrentOperations of the menu builder. The event
 * is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the current operations of the selected node's server.
 */
class OperationsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OperationsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openCurrentOperations();
    }
}
