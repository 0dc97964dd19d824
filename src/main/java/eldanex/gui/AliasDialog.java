/*
 * JFace input dialog whose field starts with the node's current alias, or is empty when the node
 * has none; the null validator means any text is accepted, including empty text.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.tree.StatsNode;

/**
 * Asks for the alias of a tree node, starting from its current alias.
 */
class AliasDialog extends InputDialog {

    final ConnectionTreeMenuBuilder owner;
    final StatsNode item;

    AliasDialog(ConnectionTreeMenuBuilder owner, Shell shell, String title, String message, StatsNode item) {
        super(shell, title, message, item.getAlias() == null ? "" : item.getAlias(), null);
        this.owner = owner;
        this.item = item;
    }
}
