/*
 * Selection listener that passes the CollectionHistoryPanel typeList's current selection to
 * applySelection, reading it fresh at each event.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    RefreshSelectionListener(CollectionHistoryPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.applySelection(owner.typeList.getSelection());
    }
}
