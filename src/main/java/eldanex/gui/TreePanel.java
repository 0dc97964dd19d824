package eldanex.gui;

/**
 * A panel that shows a tree it can read again as a whole.
 */
interface TreePanel {

    /** Reads the whole tree again and shows it. */
    void refreshTree();
}
