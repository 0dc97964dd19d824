/*
 * Selection listener that forwards each selection to the owner's copySelectedNames without reading
 * the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the names of the selected items to the clipboard.
 */
class CopyNameListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyNameListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelectedNames();
    }
}
