/*
 * Holds the connection tree menu builder obtained for the parent composite and the window, and
 * gives it out through two getters.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The main window's left panel: the tree of open connections, which also builds the tree's menus.
 */
public class Navigator {

    private final ConnectionTreeMenuBuilder connectionTree;

    Navigator(Composite parent, AppWindow appWindow) {
        connectionTree = ConnectionTreeMenuBuilder.getInstance(parent, appWindow);
    }

    public ConnectionTreeMenuBuilder getConnectionTree() {
        return connectionTree;
    }

    /** Reads every open server's tree again. */
    public void reload() {
        // Delegates to refreshAll with the argument true.
        connectionTree.refreshAll(true);
    }

    /**
     * Returns the same object as getConnectionTree.
     */
    public ConnectionTreeMenuBuilder getMenuBuilder() {
        return connectionTree;
    }
}
