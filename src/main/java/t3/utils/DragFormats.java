/*
 * Holds constant text prefixes shared by drag sources and drop targets; the private constructor
 * keeps the class from being instantiated.
 */
package t3.utils;

/**
 * Prefixes of the text that drag sources put on a drag, so a drop target can tell where the
 * dragged text comes from.
 */
public final class DragFormats {

    /** Items of the connection tree; the item names follow, each after "_". */
    public static final String TREE_ITEMS = "eldanex.treeItems";

    private DragFormats() {
    }
}
