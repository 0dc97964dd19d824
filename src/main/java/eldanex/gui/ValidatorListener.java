/*
 * Menu selection listener that calls the owner's editValidator on every selection, ignoring the
 * event's details; the owner decides what is edited.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the validator editor of the selected collection.
 */
class ValidatorListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    ValidatorListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.editValidator();
    }
}
