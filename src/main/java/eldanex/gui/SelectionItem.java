package eldanex.gui;

import t3.utils.tree.CollectionNode;

/**
 * A collection chosen in the connection tree, with the index chosen in it. An empty index name
 * with isInstance set stands for the collection as a whole.
 */
record SelectionItem(CollectionNode collection, String indexName, boolean isInstance) {
}
