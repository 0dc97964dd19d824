/*
 * Closes the target's connection when the watched widget is disposed, but only if the target
 * reports itself connected at that moment.
 */
package eldanex.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class CloseOnDisposeListener implements DisposeListener {
	final ConnectedTarget target;
	final ListenerOwner owner;

	CloseOnDisposeListener(ListenerOwner owner, ConnectedTarget target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (target.isConnected()) {
			target.getConnection().close();
		}
	}

}
