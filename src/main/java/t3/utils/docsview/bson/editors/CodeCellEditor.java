/*
 * Binds the shell-text cell editor to the JavaScript code field type, adding no behaviour of its
 * own.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.Evaluator;

/**
 * Shows a code value read-only; the "..." button edits it in its dialog.
 */
public class CodeCellEditor extends ShellTextCellEditor {

    public CodeCellEditor(Composite parent, Evaluator evaluator) {
        super(parent, FieldType.CODE, evaluator);
    }
}
