/*
 * Menu selection listener that reaches through its owning forwarding listener to the table view
 * and moves the view to its last column; the event is not read.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Go To Last Column" entry.
 */
class GoToLastColumnListener extends SelectionAdapter {

    final ForwardingTableListener owner;

    GoToLastColumnListener(ForwardingTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.view.navigateToLastColumn();
    }
}
