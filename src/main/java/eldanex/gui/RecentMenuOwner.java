/*
 * Builds the fixed top of the recent-connections menu and holds the connection history and the
 * connect command that its listener needs.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The recent-connections menu: its fixed items, and the history its {@link RecentMenuListener}
 * lists after them.
 */
class RecentMenuOwner {

	final ConnectionHistory connectionHistory = new ConnectionHistory();
	private final ConnectCommand connectCommand;

	RecentMenuOwner(ConnectCommand connectCommand) {
		this.connectCommand = connectCommand;
	}

	void addStaticItems(Menu menu) {
		MenuItem connect = new MenuItem(menu, SWT.PUSH);
		connect.setText("Connection Manager...");
		// The item runs the same connect command that getConnectCommand hands out.
		connect.addListener(SWT.Selection, e -> connectCommand.execute());
	}

	ConnectCommand getConnectCommand() {
		return connectCommand;
	}
}
