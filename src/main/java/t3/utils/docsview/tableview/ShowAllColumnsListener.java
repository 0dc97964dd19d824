/*
 * Menu action that un-hides every column and resets the column order in the captured view state,
 * then refreshes the view's columns.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsTableViewState;

class ShowAllColumnsListener extends SelectionAdapter {
    final DocsTableViewState state;
    final ForwardingTableListener owner;

    ShowAllColumnsListener(ForwardingTableListener owner, DocsTableViewState state ) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected( SelectionEvent event) {
        // Show all hidden columns:
        state.showAllColumns();

        // Reset column positions:
        state.resetColumnOrder();

        // Runs after both state changes, so the refresh sees the visible columns in their reset
        // order.
        owner.view.refreshColumns();
    }

}
