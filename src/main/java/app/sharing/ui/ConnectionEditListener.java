package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a button selection to edit on the connection panel it was built with, ignoring the
 * event.
 */
class ConnectionEditListener extends SelectionAdapter {
    final ConnectionPanel connection;

    ConnectionEditListener(ConnectionPanel connection) {
        this.connection = connection;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        connection.edit();
    }
}
