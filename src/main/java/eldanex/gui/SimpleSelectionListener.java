/*
 * Every selection event is routed to the menu builder's onSelectionCleared, whatever was actually
 * selected.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SimpleSelectionListener extends SelectionAdapter {

	final ConnectionTreeMenuBuilder owner;

	SimpleSelectionListener(ConnectionTreeMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onSelectionCleared();
	}
}
