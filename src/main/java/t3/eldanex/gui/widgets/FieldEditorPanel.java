/*
 * A panel with a header label and a multi-line text that holds one document as JSON. initHeader
 * and initBody must each be called before open, which fills both. open swaps its modify listener
 * on every call, so only the latest callback hears edits. Each edit passes the collection name and
 * the whole text.
 */
package t3.eldanex.gui.widgets;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.Connection;

/**
 * Shows a sample document of a collection ("database.collection") to edit; each edit is handed
 * to the callback with the collection's name.
 */
public class FieldEditorPanel extends Composite {

    private Label header;
    private Text body;
    private ModifyListener bodyListener;

    public FieldEditorPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    /**
     * Returns the panel so that the two init calls can be chained.
     */
    public FieldEditorPanel initHeader() {
        header = new Label(this, SWT.NONE);
        WidgetUtils.layoutControl(header);
        return this;
    }

    public FieldEditorPanel initBody() {
        body = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return this;
    }

    /**
     * Shows the document given, or else the first of the collection's documents among the first
     * samples ones.
     */
    public void open(Connection connection, String schemaImpl, String docOverride, int samples,
            BiConsumer<String, String> callback) {
        header.setText("Sample document of " + schemaImpl);
        String text = docOverride;
        if (text == null) {
            // The name splits at its first dot, so "a.b.c" gives the database "a" and the
            // collection "b.c".
            int dot = schemaImpl.indexOf('.');
            Document first = connection.getDatabase(schemaImpl.substring(0, dot))
                    .getCollection(schemaImpl.substring(dot + 1)).find().limit(samples).first();
            // first() returns the first of the limited documents, and an empty collection shows
            // "{}".
            text = first == null ? "{}" : first.toJson(JsonWriterSettings.builder().indent(true).build());
        }
        // The old listener is removed before setText and the new one is added after it, so filling
        // the text fires no callback.
        if (bodyListener != null) {
            body.removeModifyListener(bodyListener);
        }
        body.setText(text);
        bodyListener = e -> callback.accept(schemaImpl, body.getText());
        body.addModifyListener(bodyListener);
    }
}
