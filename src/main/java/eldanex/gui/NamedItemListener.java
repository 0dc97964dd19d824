/*
 * Passes every selection of its menu item to addIndex of the menu builder, which works from its
 * own state. The event is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an index to the selected collection (the "Add Index..." item).
 */
class NamedItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    NamedItemListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addIndex();
    }
}
