/*
 * Builds a CollectionTarget from a SystemCollection node's connection, database and name, and
 * hands it to the window's openTarget, so system collections open the same way ordinary
 * collections do.
 */
package eldanex.gui;

import t3.utils.tree.CollectionTarget;
import t3.utils.tree.SystemCollection;

/**
 * Opens the system collections of the connection tree (system.users and system.roles excepted,
 * which have their own tabs).
 */
public final class SystemCollections {

    private SystemCollections() {
    }

    /**
     * Opens the collection's documents in a collection tab.
     */
    public static void open(AppWindow appWindow, SystemCollection collection) {
        appWindow.openTarget(new CollectionTarget(collection.getConnection(), collection.getDatabaseName(),
                collection.getName(), null));
    }
}
