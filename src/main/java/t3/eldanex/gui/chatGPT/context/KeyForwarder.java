package t3.eldanex.gui.chatGPT.context;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Forwards key events, except the space bar, to the key handler of the
 * {@link ChatPanel}'s input.
 */
class KeyForwarder extends KeyAdapter {

    final ChatPanel owner;

    /**
     * @param owner the chat panel whose input receives forwarded keys
     */
    KeyForwarder(ChatPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {

        // The space bar is not forwarded and is left to the focused widget's own handling.
        if (e.character == ' ') {
            return;
        }

        owner.input.getKeyHandler().accept(e);
    }
}
