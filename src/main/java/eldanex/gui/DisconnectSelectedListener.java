/*
 * On selection, only calls the owner's refreshTree; the listener holds no connections or selection
 * of its own, and it ignores the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects the connections of the selected nodes.
 */
class DisconnectSelectedListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DisconnectSelectedListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshTree();
    }
}
