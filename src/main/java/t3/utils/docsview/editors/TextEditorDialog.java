/*
 * Base of the dialogs that edit a value as text. Subclasses supply format and parse, and callers
 * set the initial value before open. The dialog area shows an optional label and a multi-line text
 * filled from format(initialValue). OK passes the text to parse and keeps the result; a
 * RuntimeException from parse shows an error and keeps the dialog open. Each opening starts an
 * operation on the CollectionHistory when one is given.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.CollectionHistory;
import t3.utils.Evaluator;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;

/**
 * An editor dialog whose value is written in a multi-line text. OK reads the text; text that does
 * not read as a value shows an error and keeps the dialog open.
 */
public abstract class TextEditorDialog extends EditorDialog {

    private final String title;
    /**
     * May be null, as StringValidatedEditor and DocumentEditor pass; then open starts no
     * operation.
     */
    protected final CollectionHistory document;
    /** Shown above the value text when set. */
    protected String valueLabel;
    /**
     * Created in createDialogArea, so it is null before the dialog opens.
     */
    protected Text valueText;
    /**
     * Read only when the dialog area is built, so it must be set before open to reach the text.
     */
    protected Object initialValue;
    /**
     * Stays null until an OK whose text parsed.
     */
    private Object result;

    protected TextEditorDialog(Shell parentShell, Evaluator evaluator, CollectionHistory document, String title) {
        super(parentShell, evaluator);
        this.document = document;
        this.title = title;
    }

    /** The text the value is edited as. */
    protected abstract String format(Object value);

    /**
     * @throws RuntimeException when the text is not a valid value; its message is shown
     */
    protected abstract Object parse(String text);

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite frame = (Composite) super.createDialogArea(parent);
        // One column: the optional label sits above the text.
        frame.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());
        if (valueLabel != null) new Label(frame, SWT.NONE).setText(valueLabel);
        valueText = new Text(frame, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        // Fills and grows with the resizable dialog, starting 500 wide and eight lines high.
        valueText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(500, DisplayUtils.heightFor(valueText.getLineHeight()) * 8).build());
        // A null initial value leaves the text empty, so format is never called with null from
        // here.
        if (initialValue != null) valueText.setText(format(initialValue));
        return frame;
    }

    @Override
    public int open() {
        // As in RegexEditorDialog: each opening starts an operation, whatever its outcome.
        if (document != null) document.startOperation();
        return super.open();
    }

    @Override
    public void setInitialValue(Object value) {
        initialValue = value;
    }

    @Override
    protected void okPressed() {
        try {
            // parse gets the whole text, line breaks included.
            result = parse(valueText.getText());
        } catch (RuntimeException e) {
            // Returning before super.okPressed keeps the dialog open, and result keeps its earlier
            // value.
            ErrorDialogs.show(getShell(), "Parse Error", "The value is not valid: " + e.getMessage(), e);
            return;
        }
        // Reached only with a parsed value; super.okPressed closes the dialog with OK.
        super.okPressed();
    }

    @Override
    public Object getResult() {
        return result;
    }
}
