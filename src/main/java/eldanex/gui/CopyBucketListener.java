/*
 * Selection listener that hands every selection to the owner's copyBuckets, ignoring the event's
 * details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected GridFS buckets.
 */
class CopyBucketListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyBucketListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyBuckets();
    }
}
