/*
 * Routes the menu click to dropView on the actions object, which is taken from the owner's
 * application window at click time.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected views.
 */
class DropViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DropViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getActions().dropView();
    }
}
