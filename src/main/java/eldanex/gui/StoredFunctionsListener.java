/*
 * Hands each click on its menu item to the ConnectionTreeMenuBuilder's openStoredFunctions; the
 * event is never read, so the builder works from the current tree selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the stored functions editor of the selected database.
 */
class StoredFunctionsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    StoredFunctionsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openStoredFunctions();
    }
}
