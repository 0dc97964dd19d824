package t3.utils.ui.panes;

import t3.utils.connman.Connection;

/**
 * The collection selected in a pane: its connection, database and name.
 */
public record SelectedNode(Connection connection, String databaseName, String collectionName) {
}
