/*
 * A value input whose text is read through a Validator on every call. getValue and getErrorMessage
 * each validate the current text again, so neither caches anything and both always match the text.
 * setValue writes the validator's format of a value into the text.
 */
package t3.utils.docsview.editors.inputs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Evaluator;
import t3.utils.docsview.editors.validators.Validator;

/**
 * A value typed as text and read by a validator.
 */
public class ValidatedEditor extends DocumentEditor {

    protected final Validator validator;

    public ValidatedEditor(Composite parent, Validator validator, Evaluator evaluator) {
        // A single-line bordered text.
        this(parent, SWT.BORDER | SWT.SINGLE, validator, evaluator);
    }

    protected ValidatedEditor(Composite parent, int textStyle, Validator validator, Evaluator evaluator) {
        super(parent, textStyle, evaluator);
        this.validator = validator;
        // Connects the validator to this text; dispose deactivates it again.
        validator.attach(text);
    }

    @Override
    public Object getValue() {
        return validator.validate(text.getText()).getValue();
    }

    @Override
    public String getErrorMessage() {
        return validator.validate(text.getText()).getErrorMessage();
    }

    @Override
    public void setValue(Object value) {
        text.setText(validator.format(value));
    }

    @Override
    public void addValidator(Runnable listener) {
        validator.addChangeListener(listener);
    }

    @Override
    public void dispose() {
        // Deactivated before the panel and its text are disposed.
        validator.deactivate();
        super.dispose();
    }
}
