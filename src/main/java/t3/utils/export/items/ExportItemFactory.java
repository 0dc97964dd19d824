/*
 * Maps a tree node to the ExportItem that exports it. Only collection and view nodes give an item;
 * any other node gives null, so callers must handle a null result.
 */
package t3.utils.export.items;

import t3.utils.tree.CollectionNode;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.View;

/**
 * Turns a node of the connection tree into the item that exports it.
 */
public final class ExportItemFactory {

    /**
     * The class only holds a static method, so it is never instantiated.
     */
    private ExportItemFactory() {
    }

    /**
     * @return The item exporting the collection or view the node is, or null for any other node.
     */
    public static ExportItem create(Object node) {
        // The cast below relies on both CollectionNode and View being NamespaceItem; the item
        // takes the node's connection, database name and name.
        if (node instanceof CollectionNode || node instanceof View) {
            NamespaceItem item = (NamespaceItem) node;
            return new ExportItem(item.getConnection(), item.getDatabaseName(), item.getName());
        }
        // Nodes of any other kind have no export item.
        return null;
    }
}
