/*
 * Selection listener that forwards each selection to the owner's copyCollectionGroup without
 * reading the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies all collections of the selected collections folder.
 */
class CopyCollectionsListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyCollectionsListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyCollectionGroup();
    }
}
