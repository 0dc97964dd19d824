/*
 * Selection listener for a menu item: every widgetSelected call runs the Runnable given at
 * construction, on the SWT UI thread that delivers the event, and reads nothing from the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the action given with the menu item.
 */
class ActionItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final Runnable action;

    ActionItemListener(ConnectionTreeMenuBuilder owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
