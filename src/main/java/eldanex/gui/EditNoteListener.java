/*
 * Keeps the node captured when the menu was built and, on selection, calls the owner's editNote
 * with true exactly when that node's annotation is non-null at click time.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tree.StatsNode;

/**
 * Opens the note dialog for the selected node, in edit mode when the node already has a note.
 */
class EditNoteListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;
    final StatsNode node;

    EditNoteListener(ConnectionTreeMenuBuilder owner, StatsNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editNote(node.getAnnotation() != null);
    }
}
