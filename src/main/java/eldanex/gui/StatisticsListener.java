/*
 * Hands each click on its menu item to the ConnectionTreeMenuBuilder's openSelected; the event is
 * never read, so the builder decides from the current selection what to open.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the statistics of the selected collection or bucket.
 */
class StatisticsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    StatisticsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSelected();
    }
}
