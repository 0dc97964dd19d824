/*
 * Tree menu listener that calls renameCollection on its menu builder whenever the item is
 * selected, ignoring the event's details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the selected collection.
 */
class RenameCollectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RenameCollectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.renameCollection();
    }
}
