package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the value search for the selected connection, database or collection.
 */
class SearchInListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    SearchInListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSearch();
    }
}
