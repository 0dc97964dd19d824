package app.sharing.model;

import java.util.UUID;

import t3.sharing.folders.SharedFolderManager;
import t3.utils.connman.ProxySource;
import t3.utils.gui.icons.ButtonKind;

/**
 * A saved resource as the menus and the sharing code see it: its label, its icon and the resource
 * itself.
 */
public class Ownership {

    private final ProxySource proxy;
    private final ShareableItem item;

    public Ownership(ProxySource proxy) {
        this.proxy = proxy;
        this.item = null;
    }

    public Ownership(ShareableItem item) {
        this.proxy = null;
        this.item = item;
    }

    public ProxySource getProxy() {
        return proxy;
    }

    public String getLabel() {
        return proxy.getName();
    }

    public ButtonKind getIcon() {
        return proxy.isFolder() ? ButtonKind.LocalFolder : ButtonKind.FolderConnections;
    }

    /** Copies the item's sharing state (shared id and sharable flag) to a copy of it. */
    public Copier getCopier() {
        return target -> {
            target.setSharedId(item.getSharedId());
            target.setSharable(item.isSharable());
        };
    }

    /** The id of the shared folder the item lies in, or null when its parent is no known shared folder. */
    public UUID getSharedFolderId() {
        UUID parentId = item == null ? null : item.getParentId();
        return SharedFolderManager.INSTANCE.getSharedFolder(parentId) == null ? null : parentId;
    }

    /**
     * Hands an item's sharing state on to a copy of it.
     */
    public interface Copier {

        void copyTo(ShareableItem target);
    }
}
