/*
 * Passes every selection of its menu item to addView of the menu builder. The event is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a view to the selected database or collection.
 */
class NewViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    NewViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addView();
    }
}
