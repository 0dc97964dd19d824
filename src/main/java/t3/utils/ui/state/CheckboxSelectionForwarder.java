/*
 * Forwards each selection event on a checkbox to its CheckboxWidgetState, so toggling the box
 * reports a state change.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionForwarder extends SelectionAdapter {
    final CheckboxWidgetState owner;

    CheckboxSelectionForwarder(CheckboxWidgetState owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.stateChanged();
    }
}
