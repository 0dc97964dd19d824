/*
 * Holds the starred items of one server under the root. Each starred item is wrapped in an
 * ActionNode child, and add and remove keep the item's own starred flag matching its membership.
 * The group is added to the root but reports the server node as its parent.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.Connection;
import t3.utils.gui.icons.ButtonKind;

/**
 * The starred items of one connection, under the tree's {@link RootNode}.
 */
public class ConnectionGroup extends StatsNode {

    private final ServerNode server;

    /**
     * Makes the group and adds it to the root.
     */
    public ConnectionGroup(RootNode root, ServerNode server) {
        super(root, server.getName());
        this.server = server;
        root.add(this);
    }

    @Override
    public String getDocument() {
        return server.getDocument();
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.FolderConnections;
    }

    /**
     * Reports the server, not the root it was added to, as the parent.
     */
    @Override
    public ServerNode getParent() {
        return server;
    }

    @Override
    public Connection getConnection() {
        return server.getConnection();
    }

    /**
     * Stars the item; an item starred already is left as it is.
     */
    public void add(StatsNode item) {
        // Membership goes by the targets' equals through List.contains, so adding an item twice
        // leaves one entry while its flag is still set.
        if (!getItems().contains(item)) {
            children.add(new ActionNode(this, item));
        }
        item.setStarred(Boolean.TRUE);
    }

    public void remove(StatsNode item) {
        // Removal compares targets by identity; the cast relies on every child being an
        // ActionNode, as add makes them.
        children.removeIf(node -> ((ActionNode) node).getTarget() == item);
        item.setStarred(Boolean.FALSE);
    }

    /**
     * @return The starred items of the group.
     */
    public List<StatsNode> getItems() {
        List<StatsNode> items = new ArrayList<>();
        for (StatsNode node : children) {
            items.add(((ActionNode) node).getTarget());
        }
        return items;
    }
}
