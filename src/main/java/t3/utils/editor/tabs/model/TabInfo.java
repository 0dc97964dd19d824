/*
 * Gives the name under which a tab is shown to the user.
 */
package t3.utils.editor.tabs.model;

/**
 * A tab as named to the user.
 */
public interface TabInfo {

    String getTabName();
}
