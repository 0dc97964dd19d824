package app.explorer.tree;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the provider's e-mail verification prompt while the mouse rests on a sharing node, and
 * closes it when the mouse leaves the tree.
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

    @Override
    public void mouseExit(MouseEvent e) {
        provider.closePrompt();
    }
}
