/*
 * At click time, reads the visible flag of the shared SelectionState and passes it to the owner's
 * setIndexHidden, so an index recorded as visible gets true.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the selected index when the menu was built for a visible one, and unhides it otherwise.
 */
class HideIndexListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final SelectionState state;

    HideIndexListener(ConnectionTreeMenuBuilder owner, SelectionState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setIndexHidden(state.visible);
    }
}
