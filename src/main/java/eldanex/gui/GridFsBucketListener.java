/*
 * Forwards the menu click to the owner's addBucket; the listener holds only the builder and never
 * reads the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a GridFS bucket to the selected database.
 */
class GridFsBucketListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    GridFsBucketListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addBucket();
    }
}
