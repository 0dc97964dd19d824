/*
 * Forwards selection events from a combo to its ComboWidgetState as state changes; typed edits are
 * reported separately by a modify listener.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionForwarder extends SelectionAdapter {
    final ComboWidgetState owner;

    ComboSelectionForwarder(ComboWidgetState owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.stateChanged();
    }
}
