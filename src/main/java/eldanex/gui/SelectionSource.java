/*
 * Menu listener for one recent-connection entry: on selection it passes the entry's proxy, cast to
 * ConnectionInfo, and the recent-menu listener's shell to the owner's connect command. The proxy
 * must be a ConnectionInfo, or the cast throws.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.model.Ownership;
import t3.utils.connman.ConnectionInfo;

/**
 * Connects the recent connection of a menu entry.
 */
class SelectionSource extends SelectionAdapter {

	final RecentMenuListener listener;
	final Ownership entry;

	SelectionSource(RecentMenuListener listener, Ownership entry) {
		this.listener = listener;
		this.entry = entry;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		listener.owner.getConnectCommand().connect(listener.shell, (ConnectionInfo) entry.getProxy());
	}
}
