/*
 * Forwards the menu click to the owner's exportUri; the listener holds only the builder and never
 * reads the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the URI of the selected connection for export.
 */
class ExportUriListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    ExportUriListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.exportUri();
    }
}
