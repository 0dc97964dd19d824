/*
 * Forwards the menu click to the owner's duplicateCollection; the listener holds only the builder
 * and never reads the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Duplicates the selected collection.
 */
class DuplicateListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DuplicateListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.duplicateCollection();
    }
}
