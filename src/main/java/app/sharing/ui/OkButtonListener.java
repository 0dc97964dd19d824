package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the dialog, then closes it with code 0 only if it is valid; an invalid dialog stays
 * open.
 */
class OkButtonListener extends SelectionAdapter {
    final ShareDialog dialog;

    OkButtonListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        dialog.refresh();
        if (dialog.isValid()) {
            dialog.setReturnCode(0);
            dialog.close();
        }
    }
}
