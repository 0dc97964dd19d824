/*
 * Binds the shell-text cell editor to the code-with-scope field type; the class adds nothing
 * beyond that constructor.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.Evaluator;

/**
 * Shows a code-with-scope value read-only; the "..." button edits it in its dialog.
 */
public class CodeWithScopeCellEditor extends ShellTextCellEditor {

    public CodeWithScopeCellEditor(Composite parent, Evaluator evaluator) {
        super(parent, FieldType.CODE_WITH_SCOPE, evaluator);
    }
}
