/*
 * Static helpers that tell whether a connection forbids writes and show the matching error dialogs
 * through ErrorDialogs. Callers test first, then show the dialog in place of the action.
 */
package t3.utils.connman;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.ErrorDialogs;

/**
 * Checks and messages for actions that would write through a protected connection.
 */
public final class ConnectionGuards {

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private ConnectionGuards() {
    }

    /** True when the connection is set to read-only; a missing connection is not. */
    public static boolean isReadOnlyConnection(ConnectionInfo connection) {
        return connection != null && connection.isReadOnly();
    }

    /** Tells the user that the connection is read-only, so the action is not allowed. */
    public static void showReadOnlyDialog(Shell shell) {
        ErrorDialogs.showError(shell, "Read-Only Connection",
                "This connection is read-only, so this action is not allowed.");
    }

    /**
     * Tells the user that a read lock protects the collection, so the named action is not
     * allowed.
     */
    public static void showReadLockDialog(Shell shell, String action) {
        // The action text is dropped into the sentence; for example, "dropping" gives "A read lock
        // has been set on this collection, dropping is not allowed."
        ErrorDialogs.showError(shell, "Read Lock",
                String.format("A read lock has been set on this collection, %s is not allowed.", action));
    }
}
