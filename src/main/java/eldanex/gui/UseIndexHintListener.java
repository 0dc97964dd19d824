/*
 * Keeps the owner's index-hint setting in step with its checkbox: each selection passes the
 * button's current checked state to setUseIndexHint.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns the index hint on or off with the "Use index hint" checkbox.
 */
class UseIndexHintListener extends SelectionAdapter {

    final IndexHintComposite owner;

    UseIndexHintListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setUseIndexHint(owner.useIndexHintButton.getSelection());
    }
}
