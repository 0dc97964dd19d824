/*
 * Tree menu listener that, on selection, calls refreshAll(true) on the menu builder that created
 * it; it keeps no state of its own.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the whole tree and gives it the focus.
 */
class RefreshAllListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RefreshAllListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshAll(true);
    }
}
