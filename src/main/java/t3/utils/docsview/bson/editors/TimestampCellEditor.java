/*
 * A table cell editor for BSON timestamps. TimestampValidator parses the cell's text and writes a
 * timestamp back as Timestamp(seconds, increment).
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.bson.editors.validators.TimestampValidator;
import t3.utils.docsview.editors.ValidatingTextCellEditor;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits a timestamp as Timestamp(seconds, increment). Invalid text marks the value invalid, with the validator's error message.
 */
public class TimestampCellEditor extends ValidatingTextCellEditor {

    public TimestampCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with, so
        // out-of-range parts are reported in the cell.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new TimestampValidator();
    }
}
