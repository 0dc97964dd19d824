/*
 * Passes every selection of its menu item to openStoredFunctions of the menu builder. The event's
 * contents are never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the stored functions editor of the selected node ("Add / Edit Stored Functions").
 */
class LabeledItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    LabeledItemListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openStoredFunctions();
    }
}
