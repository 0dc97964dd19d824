/*
 * Passes every selection of its menu item to openSql of the menu builder, with the fixed text
 * "connectionTree".
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a SQL tab for the selected database, collection or view.
 */
class OpenSqlListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenSqlListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSql("connectionTree");
    }
}
