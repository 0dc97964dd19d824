/*
 * Top node of the starred tree, with no server above it, so it has no path and keeps no marks. Its
 * children are ConnectionGroup nodes, one per server, found or made by groupOf.
 */
package t3.utils.tree;

import java.util.List;

import t3.utils.gui.icons.ButtonKind;

/**
 * The first node of the tree, "Starred": the starred items, in one {@link ConnectionGroup} per
 * connection.
 */
public class RootNode extends StatsNode {

    public RootNode() {
        super(null, "Starred");
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Pin;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ConnectionGroup> getChildren() {
        // Casts the shared children list; it holds ConnectionGroup nodes as long as only add puts
        // nodes there.
        return (List<ConnectionGroup>) (List<?>) children;
    }

    void add(ConnectionGroup group) {
        children.add(group);
    }

    public void remove(ConnectionGroup group) {
        children.remove(group);
    }

    /**
     * @return The group of the server's starred items, made when there is none yet.
     */
    public ConnectionGroup groupOf(ServerNode server) {
        for (ConnectionGroup group : getChildren()) {
            if (group.getParent().equals(server)) {
                return group;
            }
        }
        // No group matched, so a new one is made. This method itself does not put it into the
        // children.
        return new ConnectionGroup(this, server);
    }
}
