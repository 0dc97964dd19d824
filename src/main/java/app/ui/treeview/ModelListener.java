package app.ui.treeview;

/**
 * Told of the changes of a {@link TreeDataSource}.
 */
interface ModelListener {
    /** Another node was selected. */
    void onSelectionChanged();

    /** The nodes were built again (the selection may have changed with them). */
    void onUpdated();
}
