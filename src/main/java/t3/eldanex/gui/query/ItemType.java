/*
 * Describes a saved query or folder for the explorer: its definition and the children a folder was
 * filled with.
 */
package t3.eldanex.gui.query;

import java.util.List;

import t3.utils.PermissionSet;

/**
 * A saved query or a folder of them, as the explorer lists it: shown through its definition, with
 * the children a folder was filled with.
 */
public interface ItemType {

    /** The item as the explorer shows it. */
    QueryDefinition getItem();

    /** The children a folder was filled with; null while it was not filled. */
    List<?> getChildrenList();

    void setChildren(List<?> children);

    /**
     * A set with both flags true; QueryDefinition builds the same set.
     */
    static PermissionSet defaultPermissions() {
        return new PermissionSet(true, true);
    }
}
