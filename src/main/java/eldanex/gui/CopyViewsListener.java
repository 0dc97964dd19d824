/*
 * Menu selection handler that hands every click straight to the owning ConnectionTreeMenuBuilder's
 * copyViewGroup; the event itself is never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies all views of the selected views folder.
 */
class CopyViewsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyViewsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyViewGroup();
    }
}
