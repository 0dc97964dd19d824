/*
 * Cell editor for regular expressions. The cell shows the expression as /pattern/options, and the
 * "..." button opens the REGEX dialog that CellEditorFactory makes, with the edit's
 * CollectionHistory.
 */
package t3.utils.docsview.editors;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.document.FieldType;

/**
 * Edits a regular expression (BsonRegularExpression) in the regex dialog; the dialog refuses an
 * invalid pattern, and cancelling it keeps the value.
 */
public class RegexCellEditor extends AbstractDialogCellEditor {

    public RegexCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected Object openDialog(Control cellEditorWindow) {
        // The edit's CollectionHistory is passed on to the dialog.
        EditorDialog dialog = CellEditorFactory.createDialogEditor(FieldType.REGEX, cellEditorWindow.getShell(), document);
        dialog.setInitialValue(getValue());
        // Gives null on Cancel, otherwise the dialog's result.
        return dialog.open() == Window.OK ? dialog.getResult() : null;
    }

    /** Shows the expression as the shell writes it: /pattern/options. */
    @Override
    protected void updateContents(Object value) {
        if (value instanceof BsonRegularExpression) {
            BsonRegularExpression regex = (BsonRegularExpression) value;
            // A pattern a.c with options i shows as /a.c/i. Other values, null included, go to the
            // default display.
            super.updateContents("/" + regex.getPattern() + "/" + regex.getOptions());
        } else {
            super.updateContents(value);
        }
    }
}
