/*
 * Tree entry for a starred item inside a ConnectionGroup: it takes the target's name when made and
 * asks the target for document, icon and connection, so it looks like that item and opens it.
 */
package t3.utils.tree;

import t3.utils.connman.Connection;
import t3.utils.gui.icons.ButtonKind;

/**
 * A starred item as it is listed under its connection's group: opening it opens the item it
 * stands for.
 */
public class ActionNode extends StatsNode {

    private final StatsNode target;

    public ActionNode(ConnectionGroup group, StatsNode target) {
        // The name is read once here, while document, icon and connection are asked of the target
        // on every call.
        super(group, target.getName());
        this.target = target;
    }

    public StatsNode getTarget() {
        return target;
    }

    @Override
    public String getDocument() {
        return target.getDocument();
    }

    @Override
    public ButtonKind getIcon() {
        return target.getIcon();
    }

    @Override
    public Connection getConnection() {
        return target.getConnection();
    }
}
