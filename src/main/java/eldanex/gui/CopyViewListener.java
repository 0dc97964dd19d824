/*
 * Selection listener that forwards each selection to the owner's copyViews, ignoring the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected views.
 */
class CopyViewListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyViewListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyViews();
    }
}
