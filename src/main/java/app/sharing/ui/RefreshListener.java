package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the share dialog on each button selection, ignoring the event details.
 */
class RefreshListener extends SelectionAdapter {
    final ShareDialog dialog;

    RefreshListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        dialog.refresh();
    }
}
