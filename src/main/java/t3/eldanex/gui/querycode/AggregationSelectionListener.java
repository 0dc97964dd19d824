/*
 * Handles the aggregation tool item: it activates the owning widget, then opens the source in the
 * aggregation editor only when both checks below pass.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.query.command.AggregateQuery;

/**
 * Handles when aggregation button is pressed.
 */
class AggregationSelectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;
    AggregationSelectionListener(QueryCodeWidget owner){
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.activate();
        // The instanceof test also guards the cast to AggregateQuery made inside
        // openInAggregationEditor.
        if (owner.isMongoShell() && owner.source instanceof AggregateQuery) {
            owner.openInAggregationEditor();
        }
    }
}
