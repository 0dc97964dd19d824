/*
 * Tree menu listener that asks the builder's application window to open the RESCHEMA export
 * feature; nothing from the selection event is passed on.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ui.ExportFeature;

/**
 * Opens the Reschema feature for the tree selection.
 */
class ReschemaListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    ReschemaListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFeature(ExportFeature.RESCHEMA);
    }
}
