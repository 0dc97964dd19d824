/*
 * Keeps the scope combo's tooltip in step with its selection by looking up the option at the same
 * index in the dialog's scopeOptions list.
 */
package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the selected scope's explanation as the scope combo's tooltip.
 */
class OverwriteComboListener extends SelectionAdapter {
    final EditValueDialog dialog;

    OverwriteComboListener(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = dialog.scopeCombo.getSelectionIndex();
        // A negative index means nothing is selected; the tooltip is then left as it was.
        if (index >= 0) dialog.scopeCombo.setToolTipText(dialog.scopeOptions.get(index).tooltip);
    }
}
