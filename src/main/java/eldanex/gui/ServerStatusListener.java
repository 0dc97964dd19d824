/*
 * Menu listener bound to one server config; on selection it passes that config to the tree menu
 * builder's openServerStatus, so the status opened is that server's.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.config.ConnectionConfig;

/**
 * Opens the server status of one server of the connection.
 */
class ServerStatusListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final ConnectionConfig config;

    ServerStatusListener(ConnectionTreeMenuBuilder owner, ConnectionConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openServerStatus(config);
    }
}
