/*
 * On selection, re-renders the held item at execution-stats verbosity, passing the item's own plan
 * field to its render method.
 */
package t3.utils.plan.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.plan.ExplainVerbosity;

class ExecutionStatsListener extends SelectionAdapter {
    final ItemType stage;

    ExecutionStatsListener(ItemType tabItem) {
        this.stage = tabItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        stage.render(stage.plan, ExplainVerbosity.EXECUTION_STATS);
    }
}
