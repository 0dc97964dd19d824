/*
 * Menu action that restores the column widths in the view state captured when the context menu was
 * built, then refreshes the view's columns.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsTableViewState;

class RestoreColumnSizesListener extends SelectionAdapter {
    final DocsTableViewState state;
    final ForwardingTableListener owner;

    RestoreColumnSizesListener(ForwardingTableListener owner, DocsTableViewState state ) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void widgetSelected( SelectionEvent event) {
        // Restore table state:
        state.restoreColumnSizes();
        // Runs after the state change, so the refresh sees the restored sizes.
        owner.view.refreshColumns();
    }

}
