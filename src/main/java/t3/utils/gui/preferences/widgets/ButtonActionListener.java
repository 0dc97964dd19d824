/*
 * Selection listener that asks its CollectionHistoryPanel to delete the selected entries each time
 * the attached widget is selected.
 */
package t3.utils.gui.preferences.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonActionListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    ButtonActionListener(CollectionHistoryPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.deleteSelected();
    }
}
