/*
 * Selection listener with no state besides its owner; every selection simply calls the owner's
 * clearCollection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes all documents of the selected collection.
 */
class ClearCollectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    ClearCollectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearCollection();
    }
}
