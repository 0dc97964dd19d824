package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a button selection to delete on the connection panel it was built with, ignoring the
 * event details.
 */
class ConnectionDeleteListener extends SelectionAdapter {
    final ConnectionPanel connection;

    ConnectionDeleteListener(ConnectionPanel connection) {
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        connection.delete();
    }
}
