/*
 * A table cell editor for BSON symbols. SymbolValidator turns the cell's text into a Symbol and
 * formats a Symbol back as its text.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.bson.editors.validators.SymbolValidator;
import t3.utils.docsview.editors.ValidatingTextCellEditor;
import t3.utils.docsview.editors.validators.Validator;

/**
 * Edits a symbol as its text. Invalid text marks the value invalid, with the validator's error message.
 */
public class SymbolCellEditor extends ValidatingTextCellEditor {

    public SymbolCellEditor(Composite parent) {
        super(parent);
        // Wraps the inherited validator in the form the cell editor checks its values with.
        setValidator(validator.asCellEditorValidator());
    }

    @Override
    protected Validator createValidator() {
        return new SymbolValidator();
    }
}
