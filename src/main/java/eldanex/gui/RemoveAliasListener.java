/*
 * Tree menu listener that calls resetAlias on its menu builder whenever the item is selected,
 * ignoring the event's details.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the alias of the selected node.
 */
class RemoveAliasListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    RemoveAliasListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.resetAlias();
    }
}
