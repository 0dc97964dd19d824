/*
 * Forwards every selection event to the owning tree panel's refreshTree, whatever the event holds.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DelegatingSelectionListener extends SelectionAdapter {

	final TreePanel owner;

	DelegatingSelectionListener(TreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.refreshTree();
	}

}
