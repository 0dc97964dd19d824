/*
 * Shows the import preview as read-only scrolling text. It holds either the documents joined one
 * per line, an error message, or a "Loading..." note while a preview runs.
 */
package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the sample documents of the import preview as JSON, or the preview's error.
 */
class PreviewPanel extends Composite {

    /**
     * Package-visible so ScriptHost can attach a mouse listener to the text.
     */
    final Text text;

    PreviewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    /**
     * Clearing only when the loading note is still shown keeps a result or error that already
     * replaced it.
     */
    void setLoading(boolean loading) {
        if (loading) {
            text.setText("Loading...");
        } else if ("Loading...".equals(text.getText())) {
            text.setText("");
        }
    }

    void showDocuments(List<String> documents) {
        // Each string is one document, placed on its own line.
        text.setText(String.join("\n", documents));
    }

    void clear() {
        text.setText("");
    }

    void setErrorMessage(String message) {
        // Replaces any documents shown, so an error leaves no stale preview.
        text.setText("Error: " + message);
    }
}
