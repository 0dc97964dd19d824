/*
 * Wraps a saved query or folder for the explorer and its sharing model. Every definition shows in
 * the tree as a folder node.
 */
package t3.eldanex.gui.query;

import app.explorer.tree.FolderNode;
import app.explorer.tree.ResourceNode;
import app.explorer.tree.TreeNode;
import app.sharing.model.ConnectionType;
import app.sharing.model.Ownership;
import app.sharing.model.ShareableItem;
import t3.utils.PermissionSet;

/**
 * A saved query (or folder of them) as the explorer shows it; its content is the saved item.
 */
public class QueryDefinition extends Ownership {

    public QueryDefinition(ShareableItem item) {
        super(item);
    }

    @Override
    public ResourceNode createNode(TreeNode parent) {
        // Queries and folders alike get a FolderNode.
        return new FolderNode(this, parent);
    }

    /** The kind saved queries carry. */
    public static String getKind() {
        // The kind is the BOOKMARK connection type's name.
        return ConnectionType.BOOKMARK.name();
    }

    public static PermissionSet defaultPermissions() {
        return new PermissionSet(true, true);
    }
}
