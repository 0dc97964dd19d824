/*
 * Makes the same pasteCopiedItem call of the menu builder that PasteCollectionsListener makes, so
 * both items act alike. The event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied databases into the selected connection.
 */
class PasteDatabasesListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    PasteDatabasesListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pasteCopiedItem();
    }
}
