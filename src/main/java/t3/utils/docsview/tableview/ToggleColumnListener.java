/*
 * Menu selection listener that reaches through its owning forwarding listener to the table view
 * and toggles its column; the event is not read.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Show Column" / "Hide Column" entry.
 */
class ToggleColumnListener extends SelectionAdapter {

    final ForwardingTableListener owner;

    ToggleColumnListener(ForwardingTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.view.toggleColumn();
    }
}
