/*
 * Splits a DBRef across three inputs: the inherited text area holds the id as JSON, and two
 * single-line fields added below it hold the collection and the optional database. parse reads all
 * three, so the fields must exist before it runs.
 */
package t3.utils.docsview.bson.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBRef;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;
import t3.utils.swt.GridDataBuilder;

/**
 * Edits a DBRef: the referenced document's id, written as JSON (for example ObjectId("...")), its
 * collection, and its database when it is not the current one.
 */
public class DbRefEditorDialog extends TextEditorDialog {

    private Text collectionText;
    private Text databaseText;

    public DbRefEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: DBRef");
        valueLabel = "Id:";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite frame = (Composite) super.createDialogArea(parent);
        DBRef ref = (DBRef) initialValue;
        collectionText = createRow(frame, "Collection:", ref == null ? "" : ref.getCollectionName());
        // A reference with no database shows an empty field, which parse turns back into null.
        databaseText = createRow(frame, "Database (empty for the current one):", ref == null || ref.getDatabaseName() == null ? "" : ref.getDatabaseName());
        return frame;
    }

    /**
     * Adds a label, then a text that fills the width and grows only horizontally.
     */
    private static Text createRow(Composite frame, String label, String value) {
        new Label(frame, SWT.NONE).setText(label);
        Text text = new Text(frame, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        text.setText(value);
        return text;
    }

    @Override
    protected String format(Object value) {
        return BsonText.format(((DBRef) value).getId());
    }

    @Override
    protected Object parse(String text) {
        String collection = collectionText.getText().trim();
        // Inputs are trimmed, so a collection name of only spaces counts as empty and is refused.
        if (collection.isEmpty()) throw new IllegalArgumentException("Enter the collection name");
        String database = databaseText.getText().trim();
        // Any JSON value is accepted as the id: ObjectId("...") gives an ObjectId, and 5 gives an
        // Integer.
        return new DBRef(database.isEmpty() ? null : database, collection, BsonText.parse(text));
    }
}
