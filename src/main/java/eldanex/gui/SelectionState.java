/*
 * Plain holder with public fields; nothing here sets them, so every flag starts false until menu
 * code fills it in.
 */
package eldanex.gui;

/**
 * What a menu item needs to know about the selection it acts on: how many items, whether they are
 * read-only, the visibility of a selected index, and which SQL migrations apply. MenuState adds
 * the flags that decide which items a menu shows.
 */
public class SelectionState {

    /** More than one item of the menu's kind is selected (labels take the plural). */
    public boolean multiple;
    /** The selection sits on a read-only connection or database. */
    public boolean readOnly;
    /** The selected index is visible (not hidden), so the menu offers to hide it. */
    public boolean visible;
    /**
     * The two migration flags are set independently, so either, both or neither may apply to a
     * selection.
     */
    public boolean sqlToMongoEnabled;
    public boolean mongoToSqlEnabled;
}
