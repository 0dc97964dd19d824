package app.sharing.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the sharing tree on each button selection, ignoring the event details.
 */
class TreeRefreshListener extends SelectionAdapter {
    final SharingTree tree;

    TreeRefreshListener(SharingTree tree) {
        this.tree = tree;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tree.refresh();
    }
}
