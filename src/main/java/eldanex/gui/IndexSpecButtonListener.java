/*
 * Puts the owning hint editor into specification document mode when that radio button is chosen,
 * then has the owner update its controls and notify its listeners.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the hint to the index specification document mode when its radio button gets selected.
 */
class IndexSpecButtonListener extends SelectionAdapter {

    final IndexHintComposite owner;

    IndexSpecButtonListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also report being deselected; only the selected one acts.
        if (!owner.indexSpecButton.getSelection()) {
            return;
        }
        // The type is set first, so updateControlStates and both fire calls see INDEX_SPEC_DOC.
        owner.indexHintType = IndexHintType.INDEX_SPEC_DOC;
        owner.updateControlStates();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
