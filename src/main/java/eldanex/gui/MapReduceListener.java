/*
 * Passes every selection of its menu item to openMapReduce of the menu builder. The event is not
 * read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the Map-Reduce tab for the selected database or collection.
 */
class MapReduceListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    MapReduceListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openMapReduce();
    }
}
