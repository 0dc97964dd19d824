/*
 * Selection listener for the Convert radio button. It reruns the dialog's validator when Convert
 * becomes selected and a fallback editor exists, so the OK state follows that editor's input.
 */
package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Once Convert is chosen, the fallback editor's input decides whether the value can be set.
 */
class ConvertButtonListener extends SelectionAdapter {
    final EditValueDialog dialog;

    ConvertButtonListener(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The radio button being deselected is told too.
        if (dialog.convertButton.getSelection() && dialog.convertEditor != null) dialog.createValidator().run();
    }
}
