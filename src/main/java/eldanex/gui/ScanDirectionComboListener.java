/*
 * Dropdown listener that makes the index hint editor recompute its hint, then fire its state and
 * change notifications.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Recomputes the hint when another scan direction is chosen.
 */
class ScanDirectionComboListener extends SelectionAdapter {

    final IndexHintComposite owner;

    ScanDirectionComboListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Recomputed first, so both notifications report the new direction.
        owner.computeHintValue();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
