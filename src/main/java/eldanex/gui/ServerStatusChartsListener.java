/*
 * Menu listener built for one server config of a connection; on selection it asks the tree menu
 * builder to open the status charts of that server alone, not of the whole connection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.config.ConnectionConfig;

/**
 * Opens the server status charts of one server of the connection.
 */
class ServerStatusChartsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final ConnectionConfig config;

    ServerStatusChartsListener(ConnectionTreeMenuBuilder owner, ConnectionConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openServerStatusCharts(config);
    }
}
