package t3.eldanex.gui.f;

import java.util.UUID;

import app.sharing.model.ShareableItem;

/**
 * A copy of a stored item made for a drop, known by the id of its instance.
 */
public abstract class ItemCopy extends ShareableItem {

    public UUID getId() {
        return getInstanceId();
    }

    public boolean isAccessible() {
        return isSharedFolderAccessible();
    }
}
