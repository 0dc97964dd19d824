/*
 * A folder node typed to hold View children, labelled "Views" and attached to the given database
 * node.
 */
package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.View;

/**
 * The Views folder of a database, filled when the database reads its collections.
 */
public class CollectionIndex extends ContainerItem<View> {

    public CollectionIndex(ConnectionNode database) {
        super(database, "Views", View.class);
    }
}
