/*
 * On selection, starts the import wizard through WizardActions.importCollection, passing the
 * owner's application window and the tab that is active at the moment of the click.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the import wizard for the tree selection (the "Import..." items).
 */
class CustomLabeledItemListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    CustomLabeledItemListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        WizardActions.importCollection(owner.appWindow, owner.appWindow.getActiveTab());
    }
}
