/*
 * Enumerates the categories that shortcut actions belong to; constants that name a parent form a
 * tree under top-level constants, which have none. Each constant keeps a display string, and the
 * tree is walked upward to test ancestry and to build the root-to-leaf path.
 */
package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;

/**
 * Categorizes all actions that can be bound to shortcut commands. Categories are hierarchical, e.g.
 * actions in the Main menu can be nested.
 */
public enum ActionCategory {

    /**
     * A parent must be declared above its children, since each child constructor reads the parent
     * constant as its argument.
     */
    MAIN_MENU("Main menu"),
    MAIN_MENU_FILE(MAIN_MENU, "File"),
    MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
    MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
    MAIN_MENU_TASK(MAIN_MENU, "Task"),
    MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
	MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
    MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
	MAIN_MENU_INDEX(MAIN_MENU, "Index"),
	MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
	MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
    MAIN_MENU_VIEW(MAIN_MENU, "View"),

	GENERAL("General actions"),
    QUICK_CONNECT("Quick connect"),
	CONNECTION_TREE("Connection tree"),
	CODE_EDITORS("Code editors"),
    RESULT_VIEWS("Result views"),
    FIND_REPLACE("Find & replace"),
    HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),
    INTELLISHELL("IntelliShell"),
	SQL("SQL tab"),
	AGGREGATION("Aggregation editor"),
	COMPARE_AND_SYNC("Compare & sync"),
	TASKS("Tasks"),
	EXPORT("Export"),
	DATA_MASKING("Data masking"),
	MIGRATION_TO_SQL("MongoDB \u2192 SQL Migration"),
	STORED_FUNCTIONS("Stored functions tab"),
	SESSION_RESTORE("Session restore"),
	COLLECTION("Collection tab"),
	GLOBAL_QUERY_MANAGER("Query manager tab"),
	INDEX_MANAGER("Index manager tab")
	;

    /**
     * Null for top-level categories, which ends the upward walks in equalsOrIsChildOf and getPath.
     */
    private final ActionCategory parent;

    private final String displayString;

    ActionCategory(String displayString) {
        this.parent = null;
        this.displayString = displayString;
    }

    ActionCategory(ActionCategory parent, String displayString) {
        this.parent = parent;
        this.displayString = displayString;
    }

    /**
     * Returns the parent of the category.
     */
    public ActionCategory getParent() {
        return parent;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Walks upward comparing by identity; MAIN_MENU_FILE_LOAD.equalsOrIsChildOf(MAIN_MENU) visits
     * LOAD, FILE, MAIN_MENU and returns true, while MAIN_MENU.equalsOrIsChildOf(MAIN_MENU_FILE)
     * returns false. A null argument returns false.
     */
    public boolean equalsOrIsChildOf(ActionCategory parent) {
        if (parent == this) {
            return true;
        }
        if (this.parent == null) {
            return false;
        }
        return this.parent.equalsOrIsChildOf(parent);
    }

    /**
     * Recurses to the root before appending, so MAIN_MENU_FILE_SAVE gives [MAIN_MENU,
     * MAIN_MENU_FILE, MAIN_MENU_FILE_SAVE]; each call builds a new mutable list.
     */
    public List<ActionCategory> getPath() {
        List<ActionCategory> path;
        if (parent == null) {
            path = new ArrayList<>();
        } else {
            path = parent.getPath();
        }
        path.add(this);
        return path;
    }

}
