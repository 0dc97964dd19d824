/*
 * A table cell editor for ObjectId values. ObjectIdValidator checks the cell's text and converts
 * it between the hex digits and the ObjectId.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.bson.editors.validators.ObjectIdValidator;
import t3.utils.docsview.editors.ValidatingTextCellEditor;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits an ObjectId as its 24 hexadecimal digits. Invalid text marks the value invalid, with the validator's error message.
 */
public class ObjectIdCellEditor extends ValidatingTextCellEditor {

    public ObjectIdCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with, so the
        // validator's result and message reach the cell.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new ObjectIdValidator();
    }
}
