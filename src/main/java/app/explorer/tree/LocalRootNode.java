/*
 * Root node for local resources, with a fixed label and the local-folder icon. isLocal returns
 * true for it.
 */
package app.explorer.tree;

import app.sharing.model.ConnectionType;
import t3.utils.gui.icons.ButtonKind;

public class LocalRootNode extends RootNode implements Visitable {
    private static final String LOCAL_LABEL = "Local resources";

    public LocalRootNode(ConnectionType kind) {
        super(LOCAL_LABEL, kind);
        // The child folders are built right away, after the super constructor has stored the kind
        // that refresh switches on.
        refresh();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.LocalFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
