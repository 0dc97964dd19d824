/*
 * Puts the owning hint editor into index name mode when that radio button is chosen, then has the
 * owner update its controls and notify its listeners.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the hint to the index name mode when its radio button gets selected.
 */
class IndexNameButtonListener extends SelectionAdapter {

    final IndexHintComposite owner;

    IndexNameButtonListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also report being deselected; only the selected one acts.
        if (!owner.indexNameButton.getSelection()) {
            return;
        }
        // The type is set first, so updateControlStates and both fire calls see INDEX_NAME.
        owner.indexHintType = IndexHintType.INDEX_NAME;
        owner.updateControlStates();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
