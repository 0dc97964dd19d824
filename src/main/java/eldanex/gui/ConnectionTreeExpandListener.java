/*
 * Forwards both tree expand and tree collapse events to the owner, which closes its stats popup
 * either way; the event itself is never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;

/**
 * Closes the stats popup when a node is expanded or collapsed: the rows below move, so the popup
 * would stay at a stale position.
 */
class ConnectionTreeExpandListener implements TreeListener {

    final ConnectionTreeMenuBuilder owner;

    ConnectionTreeExpandListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void treeExpanded(TreeEvent e) {
        owner.closeStatsPopup();
    }

    @Override
    public void treeCollapsed(TreeEvent e) {
        owner.closeStatsPopup();
    }
}
