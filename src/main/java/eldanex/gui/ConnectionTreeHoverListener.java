/*
 * Mouse tracking for the connections tree. On hover it sets the whole tree's tooltip text from the
 * node under the pointer, and it clears the text when the pointer leaves the tree.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.StatsNode;

/**
 * Shows the note of the hovered node as the tree's tooltip; the tree only paints an icon for it.
 */
class ConnectionTreeHoverListener extends MouseTrackAdapter {

    final ConnectionTreeMenuBuilder owner;

    ConnectionTreeHoverListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        Tree tree = (Tree) e.widget;
        // The item is null over empty space below the last row; the tooltip is then cleared, as it
        // is for items whose data is not a StatsNode.
        TreeItem item = tree.getItem(new Point(e.x, e.y));
        Object data = item == null ? null : item.getData();
        tree.setToolTipText(data instanceof StatsNode node ? node.getNote() : null);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        ((Tree) e.widget).setToolTipText(null);
    }
}
