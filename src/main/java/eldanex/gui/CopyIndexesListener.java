/*
 * Selection listener that forwards each selection to the owner's copyIndexes, ignoring the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected indexes.
 */
class CopyIndexesListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyIndexesListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyIndexes();
    }
}
