/*
 * Menu selection listener that holds one owner and one connection config, and on every selection
 * passes that same config to the owner's openBuildInfo; it keeps no other state.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.config.ConnectionConfig;

/**
 * Opens the build info of one server of the connection.
 */
class BuildInfoListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final ConnectionConfig config;

    BuildInfoListener(ConnectionTreeMenuBuilder owner, ConnectionConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openBuildInfo(config);
    }
}
