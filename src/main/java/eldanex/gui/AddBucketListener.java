/*
 * Selection listener that passes each selection of its menu item to addBucket on the
 * ConnectionTreeMenuBuilder it was built with; the event itself is never read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a GridFS bucket to the database of the selected buckets folder.
 */
class AddBucketListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    AddBucketListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.addBucket();
    }
}
