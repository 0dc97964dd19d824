/*
 * Menu selection listener that reaches through its owning forwarding listener to the table view
 * and moves the view to its first column; the event is not read.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The context menu's "Go To First Column" entry.
 */
class GoToFirstColumnListener extends SelectionAdapter {

    final ForwardingTableListener owner;

    GoToFirstColumnListener(ForwardingTableListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.view.navigateToFirstColumn();
    }
}
