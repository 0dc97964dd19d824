/*
 * Handles a menu selection by asking the owning ConnectionTreeMenuBuilder's app window to refresh
 * everything; the event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowSelectionListener extends SelectionAdapter {

	final ConnectionTreeMenuBuilder owner;

	AppWindowSelectionListener(ConnectionTreeMenuBuilder parent) {
		owner = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.refreshAll();
	}

}
