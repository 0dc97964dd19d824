/*
 * Turns off the default Return and Esc handling on a dialog cell editor's "..." button and makes
 * Return open the dialog.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

import t3.utils.swt.DisplayUtils;

/**
 * On the cell's "..." button, Return opens the dialog rather than pressing the window's default
 * button, and Esc is kept from closing the window so it reaches the button's key listener, which
 * cancels the edit.
 */
class DialogButtonTraverseListener implements TraverseListener {
    final AbstractDialogCellEditor editor;

    DialogButtonTraverseListener(AbstractDialogCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) {
            // With doit false the traversal is cancelled, so Esc is delivered as an ordinary key
            // event and does not close the window.
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_RETURN) {
            e.doit = false;
            // Presses the editor's dialog button as if it were clicked, which opens its dialog.
            DisplayUtils.pressButton(editor.dialogButton);
        }
    }
}
