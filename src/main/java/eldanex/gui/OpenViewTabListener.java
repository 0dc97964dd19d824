/*
 * Passes every selection of its menu item to openSelectedView of the menu builder. The event is
 * not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a tab for the selected view.
 */
class OpenViewTabListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenViewTabListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSelectedView();
    }
}
