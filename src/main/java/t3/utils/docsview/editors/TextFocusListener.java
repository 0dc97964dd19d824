/*
 * When the cell's text regains focus, clears the dialogOpened flag of the TypedTextCellEditor it
 * belongs to.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus back in the cell's text means no dialog of the editor is open any more, so on macOS focus
 * loss commits the edit again.
 */
class TextFocusListener extends FocusAdapter {
    final TypedTextCellEditor editor;

    TextFocusListener(TypedTextCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Focus back in the text means the dialog has closed, so the flag is reset.
        editor.dialogOpened = false;
    }
}
