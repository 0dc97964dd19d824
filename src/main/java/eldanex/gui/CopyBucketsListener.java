/*
 * Selection listener that forwards each selection to the owner's copyBucketGroup without reading
 * the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies all buckets of the selected buckets folder.
 */
class CopyBucketsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyBucketsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyBucketGroup();
    }
}
