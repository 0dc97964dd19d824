/*
 * Keeps the owning dialog's collection history setting in step with a check box: each selection
 * event copies the box's checked state into the dialog's collectionHistory through
 * setAddUpdatedDocuments.
 */
package t3.utils.docsview.valueedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CollectionHistoryListener extends SelectionAdapter {
    final Button button;
	final EditValueDialog owner;

	CollectionHistoryListener(EditValueDialog host, Button button) {
		this.owner = host;
        this.button = button;
	}

	@Override
    public void widgetSelected(SelectionEvent e) {
        owner.collectionHistory.setAddUpdatedDocuments(button.getSelection());
    }
}
