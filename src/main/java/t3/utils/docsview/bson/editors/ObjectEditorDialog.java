/*
 * Lets the user edit an embedded object as text in the text editor dialog. BsonText writes the
 * value into the text area and reads the text back on OK, and only a Document is accepted as the
 * result.
 */
package t3.utils.docsview.bson.editors;

import org.bson.Document;

import org.eclipse.swt.widgets.Shell;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;

/**
 * Edits an object as shell or extended JSON.
 */
public class ObjectEditorDialog extends TextEditorDialog {

    public ObjectEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: Object");
    }

    @Override
    protected String format(Object value) {
        return BsonText.format(value);
    }

    @Override
    protected Object parse(String text) {
        Object value = BsonText.parse(text);
        // Text that parses to something other than a Document, such as an array or a number, is
        // refused here. The dialog shows this message and stays open.
        if (!(value instanceof Document)) throw new IllegalArgumentException("Enter an object { ... }");
        return value;
    }
}
