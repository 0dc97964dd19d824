/*
 * Passes every selection of its menu item to openAggregationEditor of the menu builder, with a
 * fixed argument.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the aggregation editor for the selected collection or view.
 */
class OpenAggregationEditorListener extends SelectionAdapter {

    final ConnectionTreeMenuBuilder owner;

    OpenAggregationEditorListener(ConnectionTreeMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The same fixed text "connectionTree" that OpenCollectionTabListener and OpenSqlListener
        // pass.
        owner.openAggregationEditor("connectionTree");
    }
}
