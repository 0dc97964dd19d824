/*
 * Binds the shell-text cell editor to the binary field type; all behaviour comes from
 * ShellTextCellEditor.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.Evaluator;

/**
 * Shows a binary value read-only; the "..." button edits it in its dialog.
 */
public class BinaryCellEditor extends ShellTextCellEditor {

    public BinaryCellEditor(Composite parent, Evaluator evaluator) {
        super(parent, FieldType.BINARY, evaluator);
    }
}
