/*
 * Menu listener bound to one tree node when it is made; every selection passes that same node to
 * the builder's toggleStarred, whatever is selected at the time.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.StatsNode;

/**
 * Adds the node to the starred items, or removes it when it is starred.
 */
class StarItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final StatsNode node;

    StarItemListener(ConnectionTreeMenuBuilder owner, StatsNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.toggleStarred(node);
    }
}
