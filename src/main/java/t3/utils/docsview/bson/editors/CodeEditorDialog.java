/*
 * Shows the code string as it is and wraps edited text back into a Code value, so any text is
 * accepted and no JSON parsing takes place.
 */
package t3.utils.docsview.bson.editors;

import org.bson.types.Code;
import org.eclipse.swt.widgets.Shell;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;

/**
 * Edits JavaScript code.
 */
public class CodeEditorDialog extends TextEditorDialog {

    public CodeEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: Code");
    }

    @Override
    protected String format(Object value) {
        return ((Code) value).getCode();
    }

    @Override
    protected Object parse(String text) {
        return new Code(text);
    }
}
