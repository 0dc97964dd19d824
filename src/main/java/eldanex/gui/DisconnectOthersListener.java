/*
 * Makes the same disconnectExcept call as DisconnectAllListener, but passes the selected set
 * instead of an empty one. Both the list and the set are captured when the listener is built and
 * kept by reference.
 */
package eldanex.gui;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects every open server connection except the ones behind the selection.
 */
class DisconnectOthersListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final List connections;
    final Set selected;

    DisconnectOthersListener(ConnectionTreeMenuBuilder owner, List connections, Set selected) {
        this.owner = owner;
        this.connections = connections;
        this.selected = selected;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectExcept(connections, selected);
    }
}
