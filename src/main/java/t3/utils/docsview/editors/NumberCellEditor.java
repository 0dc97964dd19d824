/*
 * A table cell editor for numbers. NumberValidator parses the text and picks the BSON numeric type
 * the text fits.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.validators.NumberValidator;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits a number, keeping its type (Int32, Int64, Double, Decimal128) when the text fits it. Invalid text marks the value invalid, with the validator's error message.
 */
public class NumberCellEditor extends ValidatingTextCellEditor {

    public NumberCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new NumberValidator();
    }
}
