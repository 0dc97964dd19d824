/*
 * Asks the main window, reached through the menu builder's appWindow field, to open the
 * MIGRATION_TO_SQL export feature. The event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ui.ExportFeature;

/**
 * Opens the MongoDB to SQL migration for the tree selection.
 */
class MongoToSqlMigrationListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    MongoToSqlMigrationListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFeature(ExportFeature.MIGRATION_TO_SQL);
    }
}
