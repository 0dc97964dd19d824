/*
 * Passes every selection of its menu item to openViewWithPageSize of the menu builder. The event
 * is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected view with a page size the user enters.
 */
class OpenViewPageSizeListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenViewPageSizeListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openViewWithPageSize();
    }
}
