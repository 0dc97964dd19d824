/*
 * Moves the hint editor into specification mode as soon as the user presses a key in the spec
 * editor, and sets the radio buttons in code.
 */
package eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Typing in the index specification editor while the hint is on switches the hint to the
 * specification mode.
 */
class IndexSpecKeyListener extends KeyAdapter {

    final IndexHintComposite owner;

    IndexSpecKeyListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Nothing happens while the hint is off or already in spec mode, so ordinary typing raises
        // no repeated change events.
        if (!owner.useIndexHintButton.getSelection() || owner.indexHintType == IndexHintType.INDEX_SPEC_DOC) {
            return;
        }
        owner.indexHintType = IndexHintType.INDEX_SPEC_DOC;
        // setSelection raises no SWT selection event, so the radio button listeners never run
        // here, and this method does their work itself.
        owner.collectionScanButton.setSelection(false);
        owner.indexNameButton.setSelection(false);
        owner.indexSpecButton.setSelection(true);
        owner.updateControlStates();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
