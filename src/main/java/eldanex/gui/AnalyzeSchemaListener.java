/*
 * Selection listener that passes each selection of its menu item to analyzeSchema on the
 * ConnectionTreeMenuBuilder it was built with, ignoring the event.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Analyzes the schema of the selected collection.
 */
class AnalyzeSchemaListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    AnalyzeSchemaListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.analyzeSchema();
    }
}
