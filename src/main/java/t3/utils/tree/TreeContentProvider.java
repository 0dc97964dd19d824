/*
 * Supplies the JFace tree with its nodes. getElements builds the top level from the
 * ConnectionManager's open connections and keeps one ServerNode per connection across calls.
 * getChildren reloads a node before it lists the node's children. The servers map and the RootNode
 * live as long as the provider. Nodes for connections that stay open keep their identity between
 * refreshes, and nodes for closed connections are dropped from both.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionManager;

/**
 * The content of the connection tree, whose input is the {@link ConnectionManager}: the starred
 * items first, then a node for each open connection. A node's children are read when it is
 * expanded and read again on every refresh, so the tree follows the server.
 */
public class TreeContentProvider implements ITreeContentProvider {

    private final RootNode root = new RootNode();
    /** The node of each open connection, kept while it is open. */
    private final Map<Connection, ServerNode> servers = new IdentityHashMap<>();

    @Override
    public Object[] getElements(Object input) {
        // The input must be a ConnectionManager; any other input throws ClassCastException.
        List<Connection> open = ((ConnectionManager) input).getConnections();
        // Nodes of closed connections are forgotten first, so a connection that is opened again
        // gets a fresh ServerNode instead of its old one.
        servers.keySet().retainAll(open);
        // Iterates over a copy because root::remove changes the children list being filtered; a
        // group is removed once its connection is no longer open.
        new ArrayList<>(root.getChildren()).stream()
                .filter(group -> !open.contains(group.getConnection()))
                .forEach(root::remove);

        List<StatsNode> elements = new ArrayList<>();
        // The root always comes first, followed by the servers in the manager's order.
        elements.add(root);
        for (Connection connection : open) {
            elements.add(servers.computeIfAbsent(connection, ServerNode::new));
        }
        // Items kept as starred (in an earlier session too) join their server's group.
        servers.values().forEach(server -> server.getStarredItems().forEach(item -> root.groupOf(server).add(item)));
        return elements.toArray();
    }

    /**
     * Reads the node's children, from the server for nodes that live there. Called on expand and
     * refresh, and by actions that need a database read before they go on.
     */
    @Override
    public Object[] getChildren(Object parent) {
        StatsNode node = (StatsNode) parent;
        // Reloads on every call, not just the first, so each expand or refresh shows what the
        // server holds at that moment.
        node.reload();
        return node.getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((StatsNode) element).getParentNode();
    }

    @Override
    public boolean hasChildren(Object element) {
        // Unlike getChildren, this does not call reload, so it answers from what the node holds
        // now.
        return ((StatsNode) element).hasChildren();
    }
}
