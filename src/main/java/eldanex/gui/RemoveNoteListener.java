/*
 * Tree menu listener that calls clearNote on its menu builder whenever the item is selected,
 * ignoring the event's details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the note of the selected node.
 */
class RemoveNoteListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RemoveNoteListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.clearNote();
    }
}
