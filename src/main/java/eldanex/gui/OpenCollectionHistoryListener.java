/*
 * Keeps the collection node given when it is built and opens that node's history, not the one
 * selected when the item is chosen.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.CollectionNode;

/**
 * Opens the history of the collection behind the node.
 */
class OpenCollectionHistoryListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final CollectionNode item;

    OpenCollectionHistoryListener(ConnectionTreeMenuBuilder owner, CollectionNode item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openCollectionHistory(item);
    }
}
