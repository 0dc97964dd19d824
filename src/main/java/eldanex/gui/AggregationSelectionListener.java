/*
 * Handles a menu selection by converting the owning ViewTabMenu's current view to an aggregation
 * within that menu's app window.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AggregationSelectionListener extends SelectionAdapter {

	final ViewTabMenu parent;

	AggregationSelectionListener(ViewTabMenu aw) {
		parent = aw;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ViewConverter.convertToAggregation(parent.appWindow, parent.currentView);
	}

}
