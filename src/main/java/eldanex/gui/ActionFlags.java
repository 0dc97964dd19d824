package eldanex.gui;

import t3.utils.connman.Connection;

/**
 * Selection facts for the database menu. The builder passes the single-database flag as canPaste
 * and the not-a-replica-node flag as allConnections, and the menu reads them back under those
 * names.
 *
 * @param canPaste Exactly one connected database is selected
 * @param allTables Every selected node is a database
 * @param allConnected Every selected node is connected
 * @param allConnections No selected node belongs to a replica member
 * @param notSystemSelection No selected node is a system node
 * @param connection Connection of the selection
 */
record ActionFlags(boolean canPaste, boolean allTables, boolean allConnected, boolean allConnections,
        boolean notSystemSelection, Connection connection) {
}
