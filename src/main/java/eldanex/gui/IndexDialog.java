/*
 * A JFace dialog whose area is a two-column grid of label and text pairs. The options box is
 * filled with every field of the given definition except v, ns, key and name. okPressed parses the
 * keys and options, refuses an empty key set, builds definition and only then closes.
 * getDefinition returns that definition, or null if the dialog was cancelled.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.BsonInvalidOperationException;
import org.bson.Document;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The index editor: the name, the keys and the options of an index, the last two as JSON. It
 * opens empty for a new index or on an index's definition as listIndexes gives it. OK is refused,
 * with the reason shown, while the keys are empty or a field does not parse.
 */
class IndexDialog extends Dialog {

    /**
     * Indented output spreads the keys and options over several lines, so they are easy to edit in
     * the multi-line boxes.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();

    private final String title;
    private final Document index;
    private Text nameText;
    private Text keysText;
    private Text optionsText;
    private Label errorLabel;
    /**
     * Stays null until okPressed succeeds, so a cancelled dialog leaves it null.
     */
    private Document definition;

    /**
     * @param index the definition to edit, or null for a new index.
     */
    IndexDialog(Shell parent, String title, Document index) {
        super(parent);
        this.title = title;
        this.index = index;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        ((GridLayout) area.getLayout()).numColumns = 2;
        Document options = new Document();
        if (index != null) {
            index.forEach((key, value) -> {
                // These fields have their own boxes or are not index options, so they are left out
                // of the options box.
                if (!List.of("v", "ns", "key", "name").contains(key)) {
                    options.put(key, value);
                }
            });
        }
        nameText = field(area, "Index name:", SWT.SINGLE, index == null ? "" : index.getString("name"));
        keysText = field(area, "Keys:", SWT.MULTI,
                index == null ? "{\n  \n}" : index.get("key", Document.class).toJson(JSON));
        optionsText = field(area, "Options:", SWT.MULTI, options.toJson(JSON));
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return area;
    }

    private Text field(Composite area, String label, int style, String value) {
        new Label(area, SWT.NONE).setText(label);
        // Multi-line boxes get a vertical scroll bar, grab spare height and ask for five lines;
        // every box asks for a width of 50 characters.
        Text text = new Text(area, style | SWT.BORDER | (style == SWT.MULTI ? SWT.V_SCROLL : 0));
        text.setText(value);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, style == SWT.MULTI);
        data.widthHint = convertWidthInCharsToPixels(50);
        if (style == SWT.MULTI) {
            data.heightHint = convertHeightInCharsToPixels(5);
        }
        text.setLayoutData(data);
        return text;
    }

    @Override
    protected void okPressed() {
        Document keys;
        Document options;
        try {
            keys = Document.parse(keysText.getText());
            // A blank options box counts as {}. Either parse error keeps the dialog open with the
            // message shown.
            options = Document.parse(optionsText.getText().isBlank() ? "{}" : optionsText.getText());
        } catch (JsonParseException | BsonInvalidOperationException e) {
            refuse("Not a JSON document: " + e.getMessage());
            return;
        }
        // createIndexes needs at least one key, so an empty key set is refused here.
        if (keys.isEmpty()) {
            refuse("Give at least one key, e.g. { \"field\": 1 }.");
            return;
        }
        String name = nameText.getText().trim();
        // key is put first, then name. An empty name is replaced by defaultName; for example, keys
        // {"city": 1} give "city_1".
        definition = new Document("key", keys).append("name", name.isEmpty() ? defaultName(keys) : name);
        // Options are added last, so an option named key or name replaces the value set just
        // above.
        definition.putAll(options);
        super.okPressed();
    }

    private void refuse(String reason) {
        errorLabel.setText(reason);
        // requestLayout lets the wrapping label grow to fit the new text; because super.okPressed
        // is not reached, the dialog stays open.
        errorLabel.requestLayout();
    }

    /** The index as createIndexes takes it (key, name and options), or null when cancelled. */
    Document getDefinition() {
        return definition;
    }

    /** The name the server gives an index without one, e.g. "city_1_age_-1". */
    static String defaultName(Document keys) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            // Each value is turned into text by concatenation, so 1 gives city_1 and "text" gives
            // city_text.
            parts.add(key.getKey() + "_" + key.getValue());
        }
        return String.join("_", parts);
    }
}
