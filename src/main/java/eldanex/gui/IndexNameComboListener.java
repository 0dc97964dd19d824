/*
 * Records the index name picked in the owner's combo, recomputes the hint from it and notifies the
 * owner's listeners.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * Recomputes the hint when another index name is chosen. The choice replaces the restored name,
 * so a later refresh of the names keeps it.
 */
class IndexNameComboListener extends SelectionAdapter {

    final IndexHintComposite owner;

    IndexNameComboListener(IndexHintComposite owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The name is read from the event's widget, the combo this listener is attached to. It is
        // stored before computeHintValue so that the new hint uses it.
        owner.selectedIndexName = ((Combo) e.widget).getText();
        owner.computeHintValue();
        owner.fireStateChanged();
        owner.fireChanged();
    }
}
