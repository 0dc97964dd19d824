/*
 * Handles a menu selection on the connection tree by asking the owning builder's window to open
 * the Compare & Sync feature.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ui.ExportFeature;

/**
 * Opens Compare & Sync for the tree selection.
 */
class CompareListener extends SelectionAdapter {

    /**
     * The only link to the window; it is read when the item is chosen, not when the listener is
     * built.
     */
    final ConnectionTreeMenuBuilder owner;

    CompareListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFeature(ExportFeature.DCS);
    }
}
