/*
 * A resizable JFace dialog that shows text in a monospaced StyledText, either read-only or
 * editable. The constructor stores the starting text, and createDialogArea puts it into the
 * editor. In editable mode the standard OK and Cancel buttons appear, and OK closes the dialog
 * only once DocsViewActions.parseDocuments accepts the text. In read-only mode a single Close
 * button closes it. getText gives the starting text, or the accepted edit after OK.
 */
package t3.utils.docsview.tableview;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a document as JSON text, to read or to edit. An edited text must parse as one document
 * (or, where a list is allowed, one document a line or an array of documents).
 */
class JsonDocumentDialog extends Dialog {

    private final String title;
    private final boolean editable;
    private String text;
    private StyledText editor;

    JsonDocumentDialog(Shell parent, String title, String text, boolean editable) {
        super(parent);
        this.title = title;
        this.text = text;
        this.editable = editable;
        // RESIZE is added to the default style here, before the shell exists, so the user can
        // enlarge the editor.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editor = new StyledText(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | (editable ? 0 : SWT.READ_ONLY));
        editor.setFont(JFaceResources.getTextFont());
        editor.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // These pixel hints set the dialog's first size; FILL with grab lets the editor grow when
        // the dialog is resized.
        data.widthHint = 560;
        data.heightHint = 380;
        editor.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (editable) {
            super.createButtonsForButtonBar(parent);
        } else {
            createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // CLOSE_ID is not one of the OK or Cancel IDs the base buttonPressed handles, so the
        // dialog is closed here directly.
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        try {
            // The parse only checks the text and its result is discarded; a RuntimeException's
            // message goes to the error box and the dialog stays open.
            DocsViewActions.parseDocuments(editor.getText());
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), title, "The text is not a valid document: " + e.getMessage());
            return;
        }
        // The text is copied from the editor before super.okPressed closes the dialog and disposes
        // its widgets, so getText still works after the dialog is gone.
        text = editor.getText();
        super.okPressed();
    }

    String getText() {
        return text;
    }
}
