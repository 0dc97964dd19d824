/*
 * Tree menu listener that opens the Roles tab through the builder's application window, passing
 * nothing from the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the Roles tab.
 */
class RolesListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RolesListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openRolesTab();
    }
}
