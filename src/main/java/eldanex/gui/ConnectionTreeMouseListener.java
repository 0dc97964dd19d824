/*
 * Narrows mouse presses on the tree to the first button and passes only those to the owner's click
 * handling; other buttons are ignored here.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A left click on the tree opens (or closes) the stats popup of the clicked node.
 */
class ConnectionTreeMouseListener extends MouseAdapter {

    final ConnectionTreeMenuBuilder owner;

    ConnectionTreeMouseListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        if (e.button == 1) {
            owner.handleMouseClick(e);
        }
    }
}
