/*
 * Lists the four placements of a dropped node relative to the target node.
 */
package app.explorer.tree;

/**
 * Where a drop lands relative to the node under the cursor.
 */
enum DropLocation {
    BEFORE, AFTER, ON, AS_FIRST_CHILD
}
