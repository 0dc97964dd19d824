/*
 * A typed text cell editor fixed to the STRING field type. All its behaviour comes from
 * TypedTextCellEditor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

/**
 * Edits a string in the cell; the "..." button opens the string dialog for long or multi-line text.
 */
public class StringCellEditor extends TypedTextCellEditor {

    public StringCellEditor(Composite parent) {
        super(parent, FieldType.STRING);
    }
}
