/*
 * Radio-button listener that, on selection, sets the owning IndexHintComposite to collection-scan
 * mode, refreshes its control states and then notifies its state and change listeners, in that
 * order.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the hint to the collection scan mode when its radio button gets selected.
 */
class CollectionScanButtonListener extends SelectionAdapter {

    final IndexHintComposite owner;

    CollectionScanButtonListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also report being deselected; only the selected one acts.
        if (!owner.collectionScanButton.getSelection()) {
            return;
        }
        owner.indexHintType = IndexHintType.COLLECTION_SCAN;
        owner.updateControlStates();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
