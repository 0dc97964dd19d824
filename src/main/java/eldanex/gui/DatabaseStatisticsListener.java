/*
 * Forwards a menu selection to the owner's openDatabaseStatistics; beyond the builder it was
 * created with, the listener keeps no state of its own.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the statistics of the selected database.
 */
class DatabaseStatisticsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DatabaseStatisticsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openDatabaseStatistics();
    }
}
