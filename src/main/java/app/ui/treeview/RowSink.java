package app.ui.treeview;

/**
 * Takes the detail rows of the node the path view shows.
 */
abstract class RowSink {
    /**
     * Adds a row: a bold left text and a plain right one; a null left text continues the row
     * above.
     */
    protected abstract void addRow(String left, String right, String tooltip);
}
