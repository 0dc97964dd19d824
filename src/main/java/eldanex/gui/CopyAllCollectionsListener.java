/*
 * Selection listener that delegates to the owner's copyDatabaseCollections without reading the
 * event, leaving the owner to decide what gets copied.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies all collections, views and buckets of the selected database.
 */
class CopyAllCollectionsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyAllCollectionsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyDatabaseCollections();
    }
}
