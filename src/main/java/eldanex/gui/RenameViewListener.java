/*
 * Tree menu listener that calls renameView on its menu builder whenever the item is selected,
 * ignoring the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the selected view.
 */
class RenameViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RenameViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.renameView();
    }
}
