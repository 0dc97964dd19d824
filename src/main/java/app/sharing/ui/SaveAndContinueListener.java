package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets return code 0 and result SaveAndContinue before closing, so callers can tell it apart from
 * a plain OK.
 */
class SaveAndContinueListener extends SelectionAdapter {
    final ConfirmDialog dialog;

    SaveAndContinueListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        dialog.setReturnCode(0);
        dialog.result = DialogResult.SaveAndContinue;
        dialog.close();
    }
}
