/*
 * Fires the given ClickHandler on each mouse-down, whatever the button or position.
 */
package app.ui.treeview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownHandler extends MouseAdapter {
	final ClickHandler callback;
	final ScriptHost owner;

	MouseDownHandler(ScriptHost owner, ClickHandler callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		callback.fire();
	}
}
