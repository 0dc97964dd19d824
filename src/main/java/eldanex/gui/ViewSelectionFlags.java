package eldanex.gui;

import java.util.List;

import t3.utils.connman.Connection;

/**
 * Selection facts for the collection menu. The builder passes the not-a-replica-node flag as
 * allConnections, and the menu reads it back under that name.
 *
 * @param allConnected Every selected node is connected
 * @param allSingleConn Every selected node is connected, all on one connection
 * @param allViews Every selected node is a collection
 * @param views The selected collections
 * @param allConnections No selected collection belongs to a replica member
 * @param notSystemSelection No selected collection is a system node
 * @param connection Connection of the selection
 */
record ViewSelectionFlags(boolean allConnected, boolean allSingleConn, boolean allViews, List<?> views,
        boolean allConnections, boolean notSystemSelection, Connection connection) {
}
