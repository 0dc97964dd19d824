/*
 * Menu listener that opens ExportFeature.MIGRATION_FROM_SQL through the builder's window. It reads
 * neither the event nor the tree selection itself.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.ui.ExportFeature;

/**
 * Opens the SQL to MongoDB migration for the tree selection.
 */
class SqlToMongoMigrationListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    SqlToMongoMigrationListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.appWindow.openFeature(ExportFeature.MIGRATION_FROM_SQL);
    }
}
