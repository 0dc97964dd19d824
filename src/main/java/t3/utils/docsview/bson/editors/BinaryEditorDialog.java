/*
 * Turns binary data into Base64 for the text area and back, with a read-only combo that picks the
 * subtype. The subtype list is built in createDialogArea and read again in parse, so parse needs
 * the dialog area to exist.
 */
package t3.utils.docsview.bson.editors;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bson.types.Binary;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.BinarySubtypes;
import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.docsview.editors.TextEditorDialog;

/**
 * Edits binary data as Base64 text, with its subtype.
 */
public class BinaryEditorDialog extends TextEditorDialog {

    /**
     * Runs parallel to the combo's entries: entry i in the combo is subtypes.get(i).
     */
    private final List<Byte> subtypes = new ArrayList<>();
    private Combo subtypeCombo;

    public BinaryEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory mongoDocument) {
        super(parentShell, evaluator, mongoDocument, "Editor: Binary");
        valueLabel = "Data (Base64):";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite frame = (Composite) super.createDialogArea(parent);
        new Label(frame, SWT.NONE).setText("Subtype:");
        subtypeCombo = new Combo(frame, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Cleared so that building the area again does not add every subtype twice.
        subtypes.clear();
        for (byte subtype : BinarySubtypes.ALL_SUBTYPES) subtypes.add(subtype);
        // A new value starts as the plain binary subtype.
        byte initial = initialValue == null ? BinarySubtypes.BINARY : ((Binary) initialValue).getType();
        // A user-defined or unknown subtype is offered too, so it is kept.
        if (!subtypes.contains(initial)) subtypes.add(initial);
        for (byte subtype : subtypes) subtypeCombo.add(BinarySubtypes.getTypeDescription(subtype));
        subtypeCombo.select(subtypes.indexOf(initial));
        return frame;
    }

    @Override
    protected String format(Object value) {
        return Base64.getEncoder().encodeToString(((Binary) value).getData());
    }

    @Override
    protected Object parse(String text) {
        // Whitespace is removed so that wrapped or indented Base64 still decodes; text that is not
        // Base64 makes the decoder throw IllegalArgumentException.
        byte[] data = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        return new Binary(subtypes.get(subtypeCombo.getSelectionIndex()), data);
    }
}
