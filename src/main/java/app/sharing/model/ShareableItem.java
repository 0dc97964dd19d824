/*
 * Base for items that can sit in shared folders, with subclasses supplying name, type, folder
 * flag, connection type and newInstance. Many accessors here are defaults returning null, zero or
 * empty, with setters that do nothing, for subclasses to override. Parent id and shared id are
 * kept from holding the same value by both setters. copy builds a new item through newInstance and
 * the Ownership copier. findSharedFolder resolves the item's folder through Ownership or the
 * parent id and SharedFolderManager.
 */
package app.sharing.model;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import t3.common.account.AccountManager;
import t3.sharing.folders.SharedFolderManager;
import t3.utils.prefs.Preferences;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.format.TimeFormat;

public abstract class ShareableItem {
    private Ownership ownership;
    private UUID parentId = null;
    private UUID sharedId = null;
    /**
     * Each item gets a random instance id at construction unless setInstanceId replaces it.
     */
    private UUID instanceId = UUID.randomUUID();
    /**
     * The default is read from the current preferences when the item is constructed.
     */
    private boolean sharable = Preferences.getCurrent().isSharableByDefault();

    protected ShareableItem() {
        // Each item starts with its own Ownership bound to it; setOwnership may replace it, even
        // with null, which findSharedFolder handles.
        this.ownership = new Ownership(this);
    }

    public abstract String getName();

    public abstract void setName(String name);

    public abstract ConnectionType getConnectionType();

    public abstract boolean isFolder();

    public ButtonKind getIcon() {
        // Folders always get the tree-folder icon; other items ask their icon source, by default
        // the connection type.
        return this.isFolder() ? ButtonKind.OpenConnectionsTreeFolder : this.getIconSource().getIcon();
    }

    public Ownership getOwnership() {
        return ownership;
    }

    public void setOwnership(Ownership ownership) {
        this.ownership = ownership;
    }

    

    /**
     * If the new parent equals the current shared id, the shared id is cleared. Example: shared X,
     * setParentId(X) gives parent X and shared null.
     */
    public void setParentId(UUID parentId) {
        this.parentId = parentId;
        if (Objects.equals(this.sharedId, parentId)) {
			this.sharedId = null;
		}
    }

    public UUID getParentId() {
        return this.parentId;
    }

    public String getParentIdText() {
        return this.parentId == null ? null : this.parentId.toString();
    }

    public String getSharedIdText() {
        return this.sharedId == null ? null : this.sharedId.toString();
    }

    public UUID getSharedId() {
        return sharedId;
    }

    public void setSharedId(UUID sharedId) {
        // A value equal to the parent id keeps the old shared id. Example: parent P,
        // setSharedId(P) leaves it unchanged; with parent null, setSharedId(null) also keeps the
        // old value.
        this.sharedId = Objects.equals(sharedId, this.parentId) ? this.sharedId : sharedId;
    }

    public UUID getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(UUID instanceId) {
		this.instanceId = instanceId;
    }

	public boolean isSharable() {
		return sharable;
	}

	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}

    /**
     * Steps: new instance, parent id, Ownership copier, then creator; the copy keeps the random
     * instance id from its own construction.
     */
    public ShareableItem copy() {
        ShareableItem newItem = this.newInstance();
        newItem.setParentId(this.getParentId());
        this.getOwnership().getCopier().copyTo(newItem);
        newItem.setCreatedBy(this.getCreatedBy());
        return newItem;
    }

    public abstract ShareableItem newInstance();

    /**
     * From here on the defaults return zero, null or empty and setters do nothing; subclasses that
     * store these values override them.
     */
    public long getSize() {
        return 0L;
    }

    public Instant getLastModified() {
        return null;
    }

    public void setLastModified(Instant lastModified) {
    }

    public String getModifiedBy() {
        return null;
    }

    public void setModifiedBy(String modifiedBy) {
    }

    public String getOwnerName() {
        return "";
    }

    public String getOwnerEmail() {
        return "";
    }

    public List getMembers() {
        return Collections.emptyList();
    }

    /**
     * Goes through overridable setters, so in this base class it changes nothing.
     */
    public void markModified() {
        this.setUpdated(Instant.now());
        this.setCreatedBy(AccountManager.INSTANCE.getCurrentUserEmail());
    }

    public Instant getUpdated() {
        return null;
    }

    /**
     * Formats getUpdated, which is null unless a subclass overrides it.
     */
    public String getUpdatedText() {
        return TimeFormat.format(this.getUpdated());
    }

    public void setUpdated(Instant updated) {
    }

    public String getCreatedBy() {
        return null;
    }

    public void setCreatedBy(String user) {
    }

    public abstract String getType();

    public String getSubtitle() {
        return null;
    }

    /**
     * Returns the connection type, so ConnectionType is usable as an IconSource.
     */
    public IconSource getIconSource() {
        return this.getConnectionType();
    }

    /**
     * True for equal objects, or for a non-null item with the same folder flag, name ignoring case
     * and outer spaces, shared id text and icon source. Example: names "Db " and "db" match.
     */
    public boolean isSameAs(ShareableItem item) {
        return Objects.equals(this, item) || item != null
                && this.isFolder() == item.isFolder()
                && Objects.equals(this.getName().trim().toLowerCase(), item.getName().trim().toLowerCase())
                && Objects.equals(this.getSharedIdText(), item.getSharedIdText())
                && Objects.equals(this.getIconSource(), item.getIconSource());
    }

    

    /**
     * Returns the folder by Ownership's shared folder id, or by parent id, or null.
     */
    private SharedFolder findSharedFolder() {
        Ownership ownership = getOwnership();

        if (ownership == null) {
            // Without Ownership the parent is used only when no shared id is set.
            if (getSharedIdText() == null && getParentIdText() != null) {
                return SharedFolderManager.INSTANCE.getSharedFolder(UUID.fromString(getParentIdText()));
            } else {
                return null;
            }
        } else if (ownership.getSharedFolderId() != null) {
            return SharedFolderManager.INSTANCE.getSharedFolder(ownership.getSharedFolderId());
        }

        SharedFolder folder;
        if ((folder = SharedFolderManager.INSTANCE.getSharedFolder(getParentId())) != null) {
            return folder;
        }

        return null;
    }

    

    public boolean isSharedFolderAccessible() {
        // No folder found counts as accessible.
        return Optional.ofNullable(findSharedFolder()).map(SharedFolder::isAccessible).orElse(true);
    }

    

    public boolean hasSharedFolder() {
        return findSharedFolder() != null;
    }
}
