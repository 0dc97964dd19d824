/*
 * A resizable dialog showing a styled message above a multi-line text field, starting from a given
 * note. The widgets are built in createDialogArea; okPressed copies the text out before the dialog
 * closes, so getValue can be read after open returns. The message's style ranges are copied onto a
 * read-only StyledText, keeping its colours.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user write a multi-line note. The message above the text field keeps its styles, so
 * the node name in it can be shown in its colour.
 */
public class NoteDialog extends Dialog {

    private final String title;
    private final StyledString message;
    private final String note;
    /**
     * Exists only while the dialog is open; okPressed reads it before the widgets are disposed.
     */
    private Text noteText;
    /**
     * Stays null unless OK was pressed.
     */
    private String value;

    public NoteDialog(Shell parent, String title, StyledString message, String note) {
        super(parent);
        this.title = title;
        this.message = message;
        this.note = note;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Title set on the shell, since the plain Dialog has no title setter.
        shell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // JFace's Dialog area is a Composite with a GridLayout, so the cast holds and GridData
        // fits its children.
        Composite area = (Composite) super.createDialogArea(parent);
        StyledText label = new StyledText(area, SWT.READ_ONLY | SWT.WRAP);
        // The text is set before the style ranges, since the ranges index into this text and must
        // fit within it.
        label.setText(message.getString());
        label.setStyleRanges(message.getStyleRanges());
        // The area's background is copied so the read-only text looks like a label rather than a
        // field.
        label.setBackground(area.getBackground());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        noteText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        // A null note starts the field empty.
        noteText.setText(note == null ? "" : note);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // 60 characters wide and 6 lines high in the dialog font, as a starting size that grows
        // with the dialog.
        data.widthHint = convertWidthInCharsToPixels(60);
        data.heightHint = convertHeightInCharsToPixels(6);
        noteText.setLayoutData(data);
        return area;
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed, which closes the dialog and disposes the text field.
        value = noteText.getText();
        super.okPressed();
    }

    /** The note entered, or null when the dialog was cancelled. */
    public String getValue() {
        return value;
    }
}
