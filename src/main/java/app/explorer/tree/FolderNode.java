/*
 * Folder node that resolves its content asynchronously. The superclass fetch result is read as an
 * ItemType. If that item has no children list yet, the list is filled from ConnectionRegistry:
 * owned definitions for local folders, or definitions for the sharing of the root team folder
 * otherwise. Permissions are chosen by the kind of the resource's symbol.
 */
package app.explorer.tree;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.intellishell.SelectionKind;
import t3.eldanex.gui.query.ConnectionRegistry;
import t3.eldanex.gui.query.ItemType;
import t3.eldanex.gui.query.QueryDefinition;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.utils.PermissionSet;
import t3.utils.data.TextContent;

public class FolderNode extends ResourceNode implements Visitable {
    public FolderNode(SymbolDisplayPart part, TreeNode parent) {
        super(part, null, parent);
    }

    public FolderNode(String key, TreeNode parent) {
        super(null, key, parent);
    }

    public CompletableFuture loadFolder() {
        return fetchContentAsync();
    }

    @Override
    public CompletableFuture fetchContentAsync() {
        return super.fetchContentAsync()
                .thenApply(contentReference -> {
                    // The superclass result must be an ItemType or null; any other type makes the
                    // cast throw inside the future.
                    ItemType found = (ItemType) contentReference;
                    // Children are filled only when the list is null, so an existing list, even an
                    // empty one, is kept.
                    if (found != null && found.getChildrenList() == null) {
                        if (isLocal()) {
                            found.setChildren(ConnectionRegistry.getOwned());
                        } else {
                            // A non-local folder expects its root to be a TeamFolderNode; any
                            // other root makes this cast fail.
                            TeamFolderNode parentNode = (TeamFolderNode) getRoot();
                            List<QueryDefinition> all = ConnectionRegistry.forSharing(parentNode.getSharing()).toList();
                            found.setChildren(all);
                        }
                    }
                    // A null item becomes a TextContent of an empty JSON object, so the future
                    // never completes with null.
                    return found == null ? new TextContent("{}") : found;
                });
    }

    public PermissionSet getPermissions() {
        // With no resource the item defaults apply, and any symbol kind other than selection or
        // query falls back to those same defaults.
        if (getResource() == null) {
            return ItemType.defaultPermissions();
        } else if (SelectionKind.getKind().equals(getResource().getSymbol().getKind())) {
            return SelectionKind.defaultPermissions();
        } else if (QueryDefinition.getKind().equals(getResource().getSymbol().getKind())) {
            return QueryDefinition.defaultPermissions();
        }
        return ItemType.defaultPermissions();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitFolder(this);
    }
}
