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
        return (List<ConnectionGroup>) (List<?>) children;
    }

    void add(ConnectionGroup group) {
        children.add(group);
    }

    public void remove(ConnectionGroup group) {
        children.remove(group);
    }
}
