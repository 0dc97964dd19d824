/*
 * Adapts one of three sources to the SymbolDisplayPart view that the explorer and sharing code
 * use: a connection-manager ProxySource, a ShareableItem, or a bare folder id and name. The public
 * constructors set just one source. Each getter picks whichever of proxy and item is set and falls
 * back to the folder fields when neither is. As a result, name, id, icon, details and the tree
 * node all follow from that single choice. getDetails builds fresh details on every call, and
 * getAnchorId reads through it.
 */
package app.sharing.model;

import java.util.UUID;

import app.explorer.tree.ResourceNode;
import app.explorer.tree.ShortcutNode;
import app.explorer.tree.SqlConnectionItem;
import app.explorer.tree.TreeNode;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.model.remote.LockService;
import t3.sharing.ResourceDetails;
import t3.sharing.explorer.SymbolDisplayPart;
import t3.sharing.folders.SharedFolderManager;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ProxySource;
import t3.utils.gui.icons.ButtonKind;

/**
 * A saved resource as the menus and the sharing code see it: its label, its icon and the resource
 * itself (a connection of the connection manager, a shareable item, or a folder known by id only).
 */
public class Ownership extends SymbolDisplayPart {

    private final ProxySource proxy;
    private final ShareableItem item;
    private final UUID folderId;
    private final String folderName;

    public Ownership(ProxySource proxy) {
        this(proxy, null, null, null);
    }

    public Ownership(ShareableItem item) {
        this(null, item, null, null);
    }

    /** A folder that stands for a root of the explorer: a shared folder's id, or none for the local one. */
    public Ownership(UUID folderId, String folderName) {
        this(null, null, folderId, folderName);
    }

    /**
     * Every public constructor leaves at most one of proxy and item non-null.
     */
    private Ownership(ProxySource proxy, ShareableItem item, UUID folderId, String folderName) {
        this.proxy = proxy;
        this.item = item;
        this.folderId = folderId;
        this.folderName = folderName;
    }

    public ProxySource getProxy() {
        return proxy;
    }

    public String getLabel() {
        return getName();
    }

    @Override
    public ButtonKind getIcon() {
        if (item != null) {
            return item.getIcon();
        }
        // Without an item, a folder-only Ownership or a folder proxy gets LocalFolder, and any
        // other proxy gets FolderConnections.
        return proxy == null || proxy.isFolder() ? ButtonKind.LocalFolder : ButtonKind.FolderConnections;
    }

    /** Copies the item's sharing state (shared id and sharable flag) to a copy of it. */
    public Copier getCopier() {
        // Needs an item-backed Ownership, because item is read when copyTo runs, not when the
        // copier is made.
        return target -> {
            target.setSharedId(item.getSharedId());
            target.setSharable(item.isSharable());
        };
    }

    /** The id of the shared folder the item lies in, or null when its parent is no known shared folder. */
    public UUID getSharedFolderId() {
        UUID parentId = item == null ? null : item.getParentId();
        // Returns parentId only when the manager knows a shared folder by that id. Without an
        // item, parentId is null, so the answer is null.
        return SharedFolderManager.INSTANCE.getSharedFolder(parentId) == null ? null : parentId;
    }

    @Override
    public UUID getId() {
        if (item != null) {
            // The shared id wins over the instance id whenever it is set.
            return item.getSharedId() != null ? item.getSharedId() : item.getInstanceId();
        }
        // For the folder-only kind this is the given folderId, which is null for the local root.
        return proxy != null ? proxy.getId() : folderId;
    }

    /** The id of the folder the resource lies in, or null at the top of its store. */
    public UUID getAnchorId() {
        // Goes through getDetails, so each call builds new details. Parent text that is not a UUID
        // makes UUID.fromString throw IllegalArgumentException.
        String parent = getDetails().getParentId();
        return parent == null ? null : UUID.fromString(parent);
    }

    public boolean isAccessible() {
        // A folder-only Ownership counts as accessible.
        return proxy != null ? proxy.isAccessible() : item == null || item.isSharedFolderAccessible();
    }

    public boolean isFolder() {
        // A folder-only Ownership is always a folder.
        return proxy != null ? proxy.isFolder() : item == null || item.isFolder();
    }

    /** The id of the shared folder the resource lies in, as text; null for a local resource. */
    public String getFolderId() {
        UUID id = getSharedFolderId();
        return id == null ? null : id.toString();
    }

    public SharedFolder getSharedFolder() {
        return SharedFolderManager.INSTANCE.getSharedFolder(getSharedFolderId());
    }

    @Override
    public String getName() {
        // The proxy's name comes first, then the item's name, then folderName.
        return proxy != null ? proxy.getName() : item != null ? item.getName() : folderName;
    }

    @Override
    public ConnectionType getConnectionType() {
        if (item != null) {
            return item.getConnectionType();
        }
        // Without an item, a ConnectionInfo proxy is MONGODB_CONNECTION and every other case is
        // SQL_CONNECTION.
        return proxy instanceof ConnectionInfo ? ConnectionType.MONGODB_CONNECTION : ConnectionType.SQL_CONNECTION;
    }

    @Override
    public ResourceDetails getDetails() {
        UUID id = getId();
        // The parent text comes from the proxy or the item; the folder-only kind has none.
        String parent = proxy != null ? proxy.getParentIdText() : item != null ? item.getParentIdText() : null;
        // Only a ConnectionInfo proxy has a location, and that location is its URI.
        String location = proxy instanceof ConnectionInfo info ? info.getUri() : null;
        ResourceDetails details = new ResourceDetails(id == null ? null : id.toString(), parent, location, isFolder());
        // Owner name, email and last-modified time are added only when an item is present.
        return item == null ? details : details.withOwner(item.getOwnerName(), item.getOwnerEmail(), item.getLastModified());
    }

    @Override
    public Object getTreeItem() {
        // Null for the folder-only kind.
        return proxy != null ? proxy : item;
    }

    @Override
    public ResourceNode createNode(TreeNode parent) {
        ConnectionType type = getConnectionType();
        if (type == ConnectionType.MONGODB_CONNECTION) {
            return new ShortcutNode(this, parent);
        }
        // Only types other than the two connection types reach the superclass's node.
        return type == ConnectionType.SQL_CONNECTION ? new SqlConnectionItem(this, parent) : super.createNode(parent);
    }

    /**
     * Hands an item's sharing state on to a copy of it.
     */
    public interface Copier {

        void copyTo(ShareableItem target);
    }

    /** The read-only lock of a saved query in a shared folder, or null when it has none. */
    public LockService.Lock getLock() {
        // Only a BookmarkEntry item carries a lock; every other kind answers null.
        return item instanceof BookmarkEntry entry ? entry.getLock() : null;
    }
}
