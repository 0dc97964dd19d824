/*
 * Routes the menu click to dropDatabase on the actions object, which is fetched from the owner's
 * application window when the click happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected databases.
 */
class DropDatabaseListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DropDatabaseListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getActions().dropDatabase();
    }
}
