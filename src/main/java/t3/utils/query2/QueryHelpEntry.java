/*
 * Lists the places in the UI from which a query action can start, each pairing a location with the
 * method used there.
 */
package t3.utils.query2;

public enum QueryHelpEntry {

    NEW_QUERY_BUTTON("Query manager", "Toolbar new query button"),
    DUPLICATE_QUERY_BUTTON("Query manager", "Toolbar duplicate button"),
    NEW_QUERY_CONTEXT_MENU("Query manager", "Context menu"),
    /**
     * The save entries carry an empty method string, so getMethod returns "" for them.
     */
    QUERY_SAVE_BUTTON("Save query button", ""),
    QUERY_SAVE_AS_BUTTON("Save query as button", ""),
    QUERY_SAVE_UNSAVED_CHANGES("Save unsaved changes dialog", ""),
    QUERY_HISTORY_SAVE_BUTTON("Query history", "Save as query button"),
    QUERY_HISTORY_SAVE_MENU("Query history", "Context menu"),
    QUERIES_CONTEXT_MENU("Saved queries/Query manager", "Context menu"),
    QUERIES_QUICK_EDIT_BUTTON("Query manager", "Quick edit button"),
    QUERIES_EDIT_BUTTON("Saved queries", "Toolbar button"),
    KEYBOARD_SHORTCUT("Keyboard short", "keyboard shortcut"),
    QUICKSHARE_ACCEPT("My Resources tree", "Quick Share dialog");

    private final String location;
    private final String method;

    /**
     * Both strings are stored as given and returned unchanged by the getters.
     */
    QueryHelpEntry(String location, String method) {
        this.location = location;
        this.method = method;
    }

    public String getLocation() {
        return location;
    }

    public String getMethod() {
        return method;
    }
}
