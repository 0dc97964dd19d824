/*
 * Selection listener that passes the ContextItem list's current selection first to syncSelected,
 * then to syncAvailable.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {
    final ContextItem owner;

    SelectionSyncListener(final ContextItem item) {
        super();
        owner = item;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        owner.syncSelected(owner.list.getSelection());
        owner.syncAvailable(owner.list.getSelection());
    }
}
