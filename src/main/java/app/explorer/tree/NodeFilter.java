/*
 * Tells whether filtering is on and gives the text to filter by.
 */
package app.explorer.tree;

/**
 * The text the explorer filters its nodes by.
 */
interface NodeFilter {

    boolean isActive();

    String getSearchText();
}
