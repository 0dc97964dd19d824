/*
 * A read-only viewer for a saved query with a single Close button. A BookmarkEntry supplies the
 * title and the text. Any other object gets a generic title and its String.valueOf text, so null
 * shows as "null".
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.bookmarks.BookmarkEntry;

/**
 * Shows a saved query: its name as the title and its text.
 */
public class QueryDialog extends Dialog {

    private final Object query;

    public QueryDialog(Shell parent, Object query) {
        super(parent);
        this.query = query;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(query instanceof BookmarkEntry item ? item.getName() : "Saved query");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The text is read-only, wraps, and scrolls vertically, so a long query can be read but
        // not changed.
        Text text = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        text.setText(query instanceof BookmarkEntry item ? item.getDisplay() : String.valueOf(query));
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The 400 by 160 pixel hints set the starting size, and the fill data lets the text grow
        // with the shell.
        data.widthHint = 400;
        data.heightHint = 160;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // A single Close button takes the place of the default OK and Cancel buttons.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Any button closes the dialog with that button's id as the return code, so open returns
        // CLOSE_ID after Close.
        setReturnCode(buttonId);
        close();
    }
}
