/*
 * A JFace dialog that shows a connection URI in a text field, with Copy and Close buttons. Callers
 * set the URI, then call setConfig, then set the title, all before open. setConfig cuts the URI as
 * it stands, so a later setUri brings the options back. The text field reads the URI only when
 * open creates the dialog area.
 */
package t3.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.prefs.ExportSettings;

/**
 * Shows a connection URI so that it can be copied to the clipboard.
 */
public class ExportUriDialog extends Dialog {

    /**
     * CLIENT_ID is the JFace base for custom button ids, so it cannot clash with OK.
     */
    private static final int COPY_ID = IDialogConstants.CLIENT_ID;

    private final boolean readOnly;
    /**
     * Starts as "" and setUri turns null into "", so the text field is never given null, which
     * SWT's setText rejects.
     */
    private String uri = "";
    private String title = "";
    private Text uriText;

    /**
     * @param readOnly true to show the URI in a read-only field, false to let the user edit it
     *                 before copying
     */
    public ExportUriDialog(Shell parent, boolean readOnly) {
        super(parent);
        this.readOnly = readOnly;
    }

    public void setUri(String uri) {
        this.uri = uri == null ? "" : uri;
    }

    /** Drops the URI's options when the settings say so. */
    public void setConfig(ExportSettings settings) {
        if (!settings.isIncludeOptions() && uri.contains("?")) {
            uri = uri.substring(0, uri.indexOf('?'));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // configureShell runs when open creates the shell, so setTitle must come before open.
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Connection URI:");
        // Without READ_ONLY the user may edit the URI, and Copy takes the edited text.
        uriText = new Text(area, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
        uriText.setText(uri);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Wide enough for about 70 average characters.
        data.widthHint = convertWidthInCharsToPixels(70);
        uriText.setLayoutData(data);
        // Selects the whole URI so it can be copied with the keyboard right away.
        uriText.selectAll();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, COPY_ID, "&Copy to Clipboard", false);
        // Close is the default button, so Enter closes the dialog rather than copying.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == COPY_ID) {
            // The Clipboard holds system resources, so one is made for each press and disposed in
            // the finally block.
            Clipboard clipboard = new Clipboard(getShell().getDisplay());
            try {
                // Copies the field's current text, including any edits.
                clipboard.setContents(new Object[] { uriText.getText() }, new Transfer[] { TextTransfer.getInstance() });
            } finally {
                clipboard.dispose();
            }
            // Returning here keeps the dialog open after copying.
            return;
        }
        // Close carries the OK id, so the base class closes the dialog with OK as the return code.
        super.buttonPressed(buttonId);
    }
}
