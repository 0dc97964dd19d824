/*
 * Handles selection events from a tab folder on behalf of one item.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Activates and refreshes the tab once its item is selected
class TabSelectionHandler extends SelectionAdapter {
    final ItemType stage;

    TabSelectionHandler(ItemType tabItem) {
        this.stage = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Other tabs are ignored: the selected item must be a CTabItem whose control is this very
        // item, compared by identity; activate runs before refresh.
        if (e.item instanceof CTabItem && ((CTabItem) e.item).getControl() == stage) {
            stage.activate();
            stage.refresh();
        }
    }
}
