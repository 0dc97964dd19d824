package t3.eldanex.gui.panels;

import java.util.List;

import t3.utils.connman.Connection;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.NamespaceItem;

/**
 * A panel that follows the connection tree: the open connections, and the items that change or
 * get selected there.
 */
public interface ViewListener {

    /** The open connections changed (one was connected or disconnected). */
    void onConnectionsChanged(List<Connection> connections);

    /**
     * @return -1 when the panel does not work on the connection and the database of that name,
     * else 0 or more.
     */
    int matchConnection(Connection connection, String name);

    /**
     * The alias or note of a database (child null) or of an item of a database (database null)
     * changed; name is that node's name.
     */
    void onItemChanged(Connection connection, ConnectionNode database, NamespaceItem child, String name);

    /** A database (child null) or an item of a database was selected in the tree. */
    void onItemSelected(Connection connection, String database, String child);
}
