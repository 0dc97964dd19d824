/*
 * Passes every selection of its menu item to addCollection of the menu builder. The event is not
 * read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a collection to the database of the selected node.
 */
class NewCollectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    NewCollectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addCollection();
    }
}
