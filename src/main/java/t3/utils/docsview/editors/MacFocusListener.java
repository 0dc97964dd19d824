/*
 * Forwards a focus loss from the cell's text to the dialog cell editor's control as a FocusOut
 * event.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * On macOS, focus leaving the cell's text ends the edit and keeps its value, as focus leaving the
 * button does elsewhere. The viewer's focus listener on the editor control applies the value.
 */
class MacFocusListener extends FocusAdapter {
    final AbstractDialogCellEditor editor;

    MacFocusListener(AbstractDialogCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        Control control = editor.getControl();
        // The control may already be null or disposed when focus moves during teardown, and then
        // nothing is sent. The new Event carries only the event type.
        if (control != null && !control.isDisposed()) control.notifyListeners(SWT.FocusOut, new Event());
    }
}
