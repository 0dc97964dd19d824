/*
 * Tells why the active target changed: a user's own pick or workspace tracking.
 */
package t3.eldanex.gui.chatGPT.context;

/**
 * Why the active target changed: the user picked it, or the workspace's selected tab moved.
 */
enum SelectionSource {
    EXPLICIT_USER_SELECTION, WORKSPACE_TRACKING
}
