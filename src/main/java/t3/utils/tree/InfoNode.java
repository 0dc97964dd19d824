/*
 * A leaf that shows a message with a warning icon; StatsNode.reload puts one in place of children
 * it failed to read.
 */
package t3.utils.tree;

import t3.utils.gui.icons.ButtonKind;

/**
 * A message in the tree in place of children that could not be read, such as a server error.
 * Opening it does nothing.
 */
public class InfoNode extends StatsNode {

    public InfoNode(StatsNode parentNode, String message) {
        super(parentNode, message);
    }

    @Override
    public ButtonKind getIcon() {
        return ButtonKind.Warning;
    }
}
