/*
 * Forwards both focus changes of the connections tree to a refresh of the owner's appWindow, so
 * the actions' states are recomputed for their new target.
 */
package eldanex.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * The window's actions work on the tree selection while the tree has the focus and on the active
 * tab otherwise, so they are refreshed whenever the tree gains or loses the focus.
 */
class ConnectionTreeFocusListener implements FocusListener {

    final ConnectionTreeMenuBuilder owner;

    ConnectionTreeFocusListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        WindowRefresher.refresh(owner.appWindow);
    }

    @Override
    public void focusLost(FocusEvent e) {
        WindowRefresher.refresh(owner.appWindow);
    }
}
