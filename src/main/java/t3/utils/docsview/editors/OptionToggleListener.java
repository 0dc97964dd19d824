/*
 * Keeps the CollectionHistory recording flag in step with a checkbox in a RegexEditorDialog: each
 * selection copies the checkbox's current state into setRecording.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class OptionToggleListener extends SelectionAdapter {
    final Button checkbox;
    final RegexEditorDialog dialog;

    OptionToggleListener(final RegexEditorDialog regexEditorDialog, final Button recordSelectedDocstodMongoDocument) {
        this.dialog = regexEditorDialog;
        checkbox = recordSelectedDocstodMongoDocument;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The dialog's document is non-null here, because RegexEditorDialog only adds this
        // listener after checking it.
        dialog.document.setRecording(checkbox.getSelection());
    }
}
