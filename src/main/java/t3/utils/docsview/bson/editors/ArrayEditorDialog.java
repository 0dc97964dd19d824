/*
 * Round-trips an array through BsonText and turns down any other parsed value.
 */
package t3.utils.docsview.bson.editors;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;

/**
 * Edits an array as shell or extended JSON.
 */
public class ArrayEditorDialog extends TextEditorDialog {

    public ArrayEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: Array");
    }

    @Override
    protected String format(Object value) {
        return BsonText.format(value);
    }

    @Override
    protected Object parse(String text) {
        Object value = BsonText.parse(text);
        // Valid JSON of another kind still fails here: "{ }" parses to a Document and "5" to an
        // Integer, and both get this message.
        if (!(value instanceof List)) throw new IllegalArgumentException("Enter an array [ ... ]");
        return value;
    }
}
