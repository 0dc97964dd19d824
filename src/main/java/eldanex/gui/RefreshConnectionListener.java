/*
 * Tree menu listener that forwards each selection to refreshSelectedConnection on its menu
 * builder, passing nothing from the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the connection of the selected node.
 */
class RefreshConnectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RefreshConnectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSelectedConnection();
    }
}
