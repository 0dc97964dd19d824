package eldanex.gui;

/**
 * Orders in which a {@link SortableTreeViewer} shows sibling nodes.
 */
public enum SortOrder {
    /** The order the content provider gives the nodes in, which is the order they were added. */
    INSERTION_ORDER
}
