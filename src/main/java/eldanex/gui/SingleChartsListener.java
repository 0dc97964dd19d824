/*
 * Menu listener that asks the tree menu builder to open status charts with no server given, unlike
 * ServerStatusChartsListener, which passes one server's config.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the server status charts of the selected connection.
 */
class SingleChartsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    SingleChartsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openServerStatusCharts();
    }
}
