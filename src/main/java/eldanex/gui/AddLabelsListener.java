/*
 * Selection listener that passes each selection of its menu item to addLabels on the
 * ConnectionTreeMenuBuilder it was built with, ignoring the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds labels to the selected node.
 */
class AddLabelsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    AddLabelsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addLabels();
    }
}
