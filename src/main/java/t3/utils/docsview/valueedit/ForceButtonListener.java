/*
 * Selection listener for the Force radio button. It reruns the dialog's validator when Force
 * becomes selected and a value editor exists, so the OK state follows the value editor's input.
 */
package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Once Force is chosen, the value editor's input decides whether the value can be set.
 */
class ForceButtonListener extends SelectionAdapter {
    final EditValueDialog dialog;

    ForceButtonListener(EditValueDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The radio button being deselected is told too.
        if (dialog.forceButton.getSelection() && dialog.valueEditor != null) dialog.createValidator().run();
    }
}
