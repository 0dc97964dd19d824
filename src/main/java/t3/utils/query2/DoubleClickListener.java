/*
 * Forwards a mouse double-click to the history view it was built with, asking that view to
 * activate.
 */
package t3.utils.query2;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    final QueryHistoryView owner;
    DoubleClickListener(QueryHistoryView view) {
        this.owner = view;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.activate();
    }
}
