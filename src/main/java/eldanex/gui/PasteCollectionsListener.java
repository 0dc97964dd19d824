/*
 * Makes the same pasteCopiedItem call of the menu builder that PasteDatabasesListener makes, so
 * both items act alike. The event is ignored.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes the copied items into the selected node.
 */
class PasteCollectionsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    PasteCollectionsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.pasteCopiedItem();
    }
}
