/*
 * A table cell editor for dates. DateValidator parses an ISO-8601 instant into a Date and writes
 * it back in UTC.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.validators.DateValidator;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits a date as an ISO-8601 instant. Invalid text marks the value invalid, with the validator's error message.
 */
public class DateCellEditor extends ValidatingTextCellEditor {

    public DateCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new DateValidator();
    }
}
