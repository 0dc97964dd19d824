/*
 * A root node that serves only as a heading. refresh empties its node list and hasChildren always
 * answers false, so the tree never offers to open it. It is never owned by the current user, shows
 * the sharing-folder icon, and dispatches itself to the visitor's visit overload.
 */
package app.explorer.tree;

import app.sharing.model.ConnectionType;
import t3.utils.gui.icons.ButtonKind;

/**
 * The "Team Sharing" heading of the explorer; the shared folders follow it as roots of their own.
 */
public class ContextItem extends RootNode implements Visitable {

    public ContextItem(ConnectionType kind) {
        super("Team Sharing", kind);
    }

    @Override
    public void refresh() {
        nodes.clear();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public boolean isOwnedByMe() {
        return false;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.TeamSharingFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
