/*
 * Selection listener that passes each selection of its menu item to addDatabase on the
 * ConnectionTreeMenuBuilder it was built with; the event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a database to the selected connection.
 */
class AddDatabaseListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    AddDatabaseListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addDatabase();
    }
}
