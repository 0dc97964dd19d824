/*
 * Asks the main window singleton to open the query manager whenever its menu item is chosen. The
 * event is not read.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The recent menu's "Open Query Manager" entry. The menu offers it only on a shell that holds an
 * editor tab folder.
 */
class OpenQueryManagerListener extends SelectionAdapter {

	final RecentMenuListener listener;

	OpenQueryManagerListener(RecentMenuListener listener) {
		this.listener = listener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow.getInstance().openQueryManager();
	}
}
