/*
 * Changes a shared query's lock at the sharing service, then mirrors the change onto the local
 * saved entry. The remote call always comes first, so a failed call leaves the local state as it
 * was.
 */
package t3.model.remote;

import java.io.IOException;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.eldanex.gui.bookmarks.BookmarkEntry;
import t3.model.store.ResourceManager;
import t3.sharing.explorer.ShareItem;

/**
 * Sets and removes the read-only lock of a query in a shared folder, at the Team Sharing service;
 * the saved query keeps who locked it.
 */
public final class LockService {

    private LockService() {
    }

    /** Locks the item for the signed-in account; false when the service refused. */
    public static boolean lock(UUID folderId, String itemId) {
        // The owner recorded locally is the signed-in account's email.
        return setLock(folderId, itemId, AccountManager.INSTANCE.getCurrentUserEmail());
    }

    public static boolean unlock(UUID folderId, String itemId) {
        // A null owner means unlock, both remotely and locally.
        return setLock(folderId, itemId, null);
    }

    private static boolean setLock(UUID folderId, String itemId, String owner) {
        try {
            // The service gets only a flag: true to lock, false to unlock.
            ShareItem.INSTANCE.setLock(folderId, itemId, owner != null);
        } catch (IOException e) {
            Logger.warn(e, "The lock of {} cannot be changed", itemId);
            // Returns before the local step, so the saved entry keeps its old lock.
            return false;
        }
        // Only an entry whose resource is known and whose tree item is a BookmarkEntry is updated;
        // for any other entry the call still answers true.
        if (ResourceManager.INSTANCE.getResource(itemId) != null
                && ResourceManager.INSTANCE.getResource(itemId).getTreeItem() instanceof BookmarkEntry entry) {
            entry.setLock(owner == null ? null : new Lock(owner));
        }
        return true;
    }

    /**
     * The read-only lock of a shared query: who set it.
     */
    public static final class Lock {

        /**
         * The email passed to lock.
         */
        private final String ownerId;

        public Lock(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getOwnerId() {
            return ownerId;
        }
    }
}
