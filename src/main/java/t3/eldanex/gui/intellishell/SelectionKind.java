/*
 * Static helpers that give the kind string "SELECTION" and a new default PermissionSet for saved
 * shell selections.
 */
package t3.eldanex.gui.intellishell;

import t3.utils.PermissionSet;

/**
 * The kind saved shell selections carry, and what may be done with them.
 */
public final class SelectionKind {

    private SelectionKind() {
    }

    public static String getKind() {
        return "SELECTION";
    }

    public static PermissionSet defaultPermissions() {
        return new PermissionSet(true, false);
    }
}
