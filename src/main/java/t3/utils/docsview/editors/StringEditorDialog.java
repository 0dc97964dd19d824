/*
 * Dialog for string values where the text is the value: format uses toString and parse returns the
 * text unchanged, so parsing never fails. attachTo connects it to a button and a text field,
 * copying the field's text in and, on OK, the result back.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;

/**
 * Edits a string in a multi-line text, so long values and line breaks are easy to work with.
 */
public class StringEditorDialog extends TextEditorDialog {

    /** Opens the dialog for the button given to attachTo. */
    interface Opener {
        void open();
    }

    /**
     * Set by attachTo and null until then.
     */
    Opener dialogOpener;

    public StringEditorDialog(Shell parentShell, CollectionHistory mongoDocument) {
        // No evaluator is given, since the text needs no conversion.
        super(parentShell, null, mongoDocument, "Editor: String");
    }

    /**
     * Makes the button open this dialog on the text's content; OK puts the edited string back into
     * the text.
     */
    public void attachTo(Button button, Text text) {
        dialogOpener = () -> {
            setInitialValue(text.getText());
            // On Cancel the field is left unchanged. The cast holds because parse returns the text
            // itself.
            if (open() == OK) text.setText((String) getResult());
        };
        button.addSelectionListener(new EditorDialogOpenListener(this));
    }

    @Override
    protected String format(Object value) {
        return value.toString();
    }

    @Override
    protected Object parse(String text) {
        return text;
    }
}
