/*
 * Builds the stored functions editor for the database behind a tree node, whatever kind of node it
 * is.
 */
package eldanex.gui;

import t3.eldanex.gui.editors.ItemEditor;
import t3.utils.tree.StatsNode;

/**
 * Makes the editor of the stored functions for a node of the connection tree.
 */
public final class ItemEditors {

    private ItemEditors() {
    }

    /**
     * @param node The system.js collection, the Stored Functions folder or a stored function.
     * @return The editor of the stored functions of the node's database.
     */
    public static ItemEditor create(AppWindow appWindow, Object node) {
        // A node that is not a StatsNode throws ClassCastException. Only the connection and the
        // database name are read, so every node of one database gives an editor over the same
        // data.
        StatsNode item = (StatsNode) node;
        return new ItemEditor(appWindow, item.getConnection(), item.getDatabaseName());
    }
}
