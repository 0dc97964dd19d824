/*
 * Calls the owner's disconnectExcept with the captured connection list and an empty set, so no
 * connection is excepted. The list is kept by reference, not copied.
 */
package eldanex.gui;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Disconnects every open server connection.
 */
class DisconnectAllListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final List connections;

    DisconnectAllListener(ConnectionTreeMenuBuilder owner, List connections) {
        this.owner = owner;
        this.connections = connections;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.disconnectExcept(connections, Collections.emptySet());
    }
}
