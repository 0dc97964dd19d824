/*
 * Reloads the held item whenever the widget it listens to reports a selection; the event itself is
 * not inspected.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final ItemType stage;

    RefreshListener(ItemType tabItem) {
        this.stage = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        stage.reload();
    }
}
