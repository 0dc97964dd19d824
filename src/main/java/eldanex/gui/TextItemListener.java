/*
 * Calls its ConnectionTreeMenuBuilder's exportSelected on every click; the event is not read, so
 * the builder works from the current selection.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exports the selected items (the "Export..." items).
 */
class TextItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    TextItemListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportSelected();
    }
}
