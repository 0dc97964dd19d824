/*
 * Passes each mouse hover over the tree to the provider's handleClick, so resting the pointer is
 * treated however that handler treats the event.
 */
package app.explorer.tree;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the provider's e-mail verification prompt when the mouse rests on a sharing node; resting
 * anywhere else in the tree closes it.
 */
class HoverTracker extends MouseTrackAdapter {

    private final ConnectionTreeProvider provider;

    HoverTracker(ConnectionTreeProvider provider) {
        this.provider = provider;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        provider.handleClick(e);
    }
}
