package t3.sharing.explorer;

import app.explorer.tree.ResourceNode;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import t3.m.c.Resource;
import t3.sharing.ResourceDetails;
import t3.utils.gui.icons.ButtonKind;

/**
 * A stored resource as the explorer shows it (a connection, a saved query, a shared item): its
 * name, icon, kind, details and, once loaded, its content.
 */
public abstract class SymbolDisplayPart extends Resource {

    public abstract String getName();

    public abstract ButtonKind getIcon();

    public abstract ConnectionType getConnectionType();

    public abstract ResourceDetails getDetails();

    /** The loaded content (a connection, a query), or null while it is not loaded. */
    public Object getContent() {
        return getTreeItem();
    }

    public Symbol getSymbol() {
        ResourceDetails details = getDetails();
        ConnectionType type = getConnectionType();
        return new Symbol(details.getId(), details.getParentId(), details.isFolder(), type == null ? null : type.name());
    }

    /** The explorer node that shows this resource under the parent. */
    public ResourceNode createNode(TreeNode parent) {
        return new ResourceNode(this, null, parent);
    }

    /**
     * The key of a resource, the key of the folder it lies in, whether it is a folder and its kind.
     */
    public static final class Symbol {

        private final String key;
        private final String parentKey;
        private final boolean folder;
        private final String kind;

        public Symbol(String key, String parentKey, boolean folder, String kind) {
            this.key = key;
            this.parentKey = parentKey;
            this.folder = folder;
            this.kind = kind;
        }

        public String getKey() {
            return key;
        }

        public String getParentKey() {
            return parentKey;
        }

        public boolean isFolder() {
            return folder;
        }

        public String getKind() {
            return kind;
        }
    }
}
