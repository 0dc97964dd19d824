/*
 * An immutable pair of flags, fixed at construction, saying whether an item may be edited and
 * whether it may be shared.
 */
package t3.utils;

/**
 * What may be done with a saved item: edit it, share it.
 */
public final class PermissionSet {

    private final boolean editable;
    private final boolean shareable;

    public PermissionSet(boolean editable, boolean shareable) {
        this.editable = editable;
        this.shareable = shareable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isShareable() {
        return shareable;
    }
}
