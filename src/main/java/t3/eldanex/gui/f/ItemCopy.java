/*
 * Gives a shareable item one id to be looked up by: the shared id when it is set, otherwise the
 * instance id. Whether the item is accessible comes from whether its shared folder is accessible.
 */
package t3.eldanex.gui.f;

import java.util.UUID;

import app.sharing.model.ShareableItem;

/**
 * A copy of a stored item made for a drop, known by the id of its instance.
 */
public abstract class ItemCopy extends ShareableItem {

    /** The shared id, which copies keep; the instance's id while there is none. */
    public UUID getId() {
        return getSharedId() != null ? getSharedId() : getInstanceId();
    }

    public boolean isAccessible() {
        return isSharedFolderAccessible();
    }
}
