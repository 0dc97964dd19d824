/*
 * Forwards the menu click to the owner's editView; the listener holds only the builder and never
 * reads the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the definition of the selected view for editing.
 */
class EditViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    EditViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editView();
    }
}
