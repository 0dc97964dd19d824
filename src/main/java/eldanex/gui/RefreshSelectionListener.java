/*
 * Handles a menu selection by calling copyCollections on the owning ConnectionTreeMenuBuilder;
 * nothing from the event is used.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

	final ConnectionTreeMenuBuilder owner;

	RefreshSelectionListener(ConnectionTreeMenuBuilder parent) {
		owner = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyCollections();
	}

}
