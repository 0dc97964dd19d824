/*
 * Routes the menu click to dropCollection on the actions object, which is fetched from the owner's
 * application window when the click happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected collections.
 */
class DropCollectionListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    DropCollectionListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getActions().dropCollection();
    }
}
