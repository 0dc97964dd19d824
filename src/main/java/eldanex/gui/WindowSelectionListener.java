/*
 * On selection, tells the application window reached through the menu builder to show its window
 * list.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WindowSelectionListener extends SelectionAdapter{
	final ConnectionTreeMenuBuilder owner;

	WindowSelectionListener(ConnectionTreeMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.appWindow.showWindowList();
	}
}
