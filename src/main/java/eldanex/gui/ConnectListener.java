/*
 * Handles a menu selection on the connection tree by running the Connect command, which opens the
 * connection manager.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the connection manager to connect.
 */
class ConnectListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    ConnectListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getCommands().getConnectCommand().execute();
    }
}
