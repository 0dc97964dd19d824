/*
 * A folder node labelled "System" that holds only SystemCollection children, attached to the given
 * database node.
 */
package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.SystemCollection;

/**
 * The System folder of a database: its "system." collections.
 */
public class CollectionRelated extends ContainerItem<SystemCollection> {

    public CollectionRelated(ConnectionNode database) {
        super(database, "System", SystemCollection.class);
    }
}
