/*
 * Routes the menu click to editIndex on the actions object, which is fetched from the owner's
 * application window when the click happens.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected index for editing.
 */
class EditIndexListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    EditIndexListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.getActions().editIndex();
    }
}
