/*
 * Routes the menu click to dropIndex on the actions object, which is taken from the owner's
 * application window at click time.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected indexes.
 */
class DropIndexListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DropIndexListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getActions().dropIndex();
    }
}
