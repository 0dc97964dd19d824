/*
 * Passes every selection of its menu item to openCollection of the menu builder, with the fixed
 * text "connectionTree".
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a tab for the selected collection or view.
 */
class OpenCollectionTabListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenCollectionTabListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openCollection("connectionTree");
    }
}
