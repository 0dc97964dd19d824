/*
 * On selection, takes the active document from the application window's tab folder and opens an
 * IntelliShell for it through the menu builder, tagged "connectionTree".
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ImageLoader;

class ConnectionTreeSelectionListener extends SelectionAdapter {
	final ConnectionTreeMenuBuilder owner;

	ConnectionTreeSelectionListener(ConnectionTreeMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ImageLoader image = owner.appWindow.tabFolder().activeDocument();

		owner.openIntelliShell(image, "connectionTree");
	}
}
