/*
 * Selection listener that forwards each selection to the owner's copyCollections, leaving what to
 * copy to the owner.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected collections.
 */
class CopyCollectionMenuListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CopyCollectionMenuListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copyCollections();
    }
}
