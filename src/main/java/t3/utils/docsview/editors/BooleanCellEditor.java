/*
 * A table cell editor for Boolean values. BooleanValidator accepts true or false and formats the
 * value back as text.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.validators.BooleanValidator;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits a Boolean as true or false. Invalid text marks the value invalid, with the validator's error message.
 */
public class BooleanCellEditor extends ValidatingTextCellEditor {

    public BooleanCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new BooleanValidator();
    }
}
