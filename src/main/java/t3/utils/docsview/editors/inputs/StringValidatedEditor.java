/*
 * Edits a value of any field type as a string. The evaluator converts the value to STRING for
 * display and the validator's value of the text back to the type. A "..." button opens the string
 * dialog on the text.
 */
package t3.utils.docsview.editors.inputs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.StringEditorDialog;
import t3.utils.docsview.editors.validators.Validator;
import t3.utils.swt.GridDataBuilder;

/**
 * A value of the given type edited as a string: a multi-line text, so line breaks are kept, with a
 * "..." button that opens the string dialog on it. The evaluator converts between the string and
 * the type.
 */
public class StringValidatedEditor extends ValidatedEditor {

    private final FieldType type;

    public StringValidatedEditor(Composite parent, Validator validator, FieldType type, Evaluator evaluator) {
        super(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, validator, evaluator);
        this.type = type;
        Button button = new Button(panel, SWT.PUSH);
        button.setText("...");
        button.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).build());
        // One dialog, with no CollectionHistory, serves every press of the button. On OK it writes
        // the string into the text, so getValue reads it like typed text.
        new StringEditorDialog(parent.getShell(), null).attachTo(button, text);
    }

    @Override
    public Object getValue() {
        Object value = super.getValue();
        // A null from the validator stays null and is not converted. Otherwise the string value is
        // converted from STRING to the editor's type.
        return value == null ? null : evaluator.convert(FieldType.STRING, value, type);
    }

    @Override
    public void setValue(Object value) {
        // The value is turned into a string first, so the validator only ever formats strings.
        super.setValue(evaluator.convert(type, value, FieldType.STRING));
    }
}
