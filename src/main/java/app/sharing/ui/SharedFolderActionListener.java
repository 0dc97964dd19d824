package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the context's connection on each button selection, ignoring the event.
 */
class SharedFolderActionListener extends SelectionAdapter {
    final ShareContext context;

    SharedFolderActionListener(ShareContext context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        context.connection.open();
    }
}
