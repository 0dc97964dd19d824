/*
 * Passes every selection of its menu item to openCollectionWithPageSize of the menu builder. The
 * event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected collection with a page size the user enters.
 */
class OpenCollectionPageSizeListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenCollectionPageSizeListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openCollectionWithPageSize();
    }
}
