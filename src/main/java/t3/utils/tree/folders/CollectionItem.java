/*
 * A folder node typed to hold CollectionNode children, labelled "Collections" and attached to the
 * given database node.
 */
package t3.utils.tree.folders;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;

/**
 * The Collections folder of a database, filled when the database reads its collections.
 */
public class CollectionItem extends ContainerItem<CollectionNode> {

    public CollectionItem(ConnectionNode database) {
        super(database, "Collections", CollectionNode.class);
    }
}
