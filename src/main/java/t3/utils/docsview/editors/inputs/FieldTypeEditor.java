/*
 * A value input that keeps the value itself in a field. The read-only text only shows BsonText's
 * rendering of it and is never read back. Values change only through setValue, whether from the
 * dialog button or from callers.
 */
package t3.utils.docsview.editors.inputs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.Evaluator;
import t3.utils.docsview.bson.editors.BsonText;

/**
 * A value of a type that is edited in its dialog: the text shows the value read-only, and the
 * "..." button opens the dialog. It starts with the evaluator's default value of the type.
 */
public class FieldTypeEditor extends DocumentEditor {

    /**
     * The real value; the text only mirrors it.
     */
    private Object value;

    public FieldTypeEditor(Composite parent, FieldType type, Evaluator evaluator) {
        super(parent, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY, evaluator);
        addDialogButton(type);
        // Runs after the button is added, so the input never starts empty of a value.
        setValue(evaluator.getDefaultValue(type));
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getErrorMessage() {
        // No error is possible, since no typed text is ever read.
        return null;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
        text.setText(value == null ? "" : BsonText.format(value));
    }

    @Override
    public void addValidator(Runnable validator) {
        // setValue rewrites the text, so the listener runs on every value set, including the
        // dialog's result.
        text.addModifyListener(e -> validator.run());
    }
}
