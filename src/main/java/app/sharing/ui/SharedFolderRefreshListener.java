package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the context's connection on each button selection, ignoring the event details.
 */
class SharedFolderRefreshListener extends SelectionAdapter {
    final ShareContext context;

    SharedFolderRefreshListener(ShareContext context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        context.connection.refresh();
    }
}
