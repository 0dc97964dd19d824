/*
 * Declares one hook, beforeAction, to be called ahead of a menu action.
 */
package app.explorer.tree;

/**
 * Something told just before one of its menu actions runs.
 */
interface ActionOwner {

    void beforeAction();
}
