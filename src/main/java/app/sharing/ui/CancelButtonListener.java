/*
 * Closes the confirm dialog with return code 1 on selection; the code is set before close so it
 * can be read afterward.
 */
package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {
    final ConfirmDialog dialog;

    CancelButtonListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        dialog.setReturnCode(1);
        dialog.close();
    }
}
