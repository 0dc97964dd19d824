/*
 * Selection listener that forwards each selection to the owner's copyDatabases without reading the
 * event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected databases.
 */
class CopyDatabasesListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyDatabasesListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyDatabases();
    }
}
