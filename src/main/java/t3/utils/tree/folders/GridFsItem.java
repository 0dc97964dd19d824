/*
 * A folder node labelled "GridFS Buckets" whose children are GridFsBucket items, attached to the
 * given database node.
 */
package t3.utils.tree.folders;

import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.GridFsBucket;

/**
 * The GridFS Buckets folder of a database: one bucket for each pair of collections "name.files"
 * and "name.chunks".
 */
public class GridFsItem extends ContainerItem<GridFsBucket> {

    public GridFsItem(ConnectionNode database) {
        super(database, "GridFS Buckets", GridFsBucket.class);
    }
}
