/*
 * Tree menu listener that forwards each selection to refreshSelection on its menu builder; the
 * event itself is never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the selected database or collection.
 */
class RefreshSelectedListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RefreshSelectedListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshSelection();
    }
}
