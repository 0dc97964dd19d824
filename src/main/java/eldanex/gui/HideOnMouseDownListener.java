/*
 * On mouse down, hides the owner's popup at once and disposes it on the display's timer 100 ms
 * later; a popup that is already disposed is left alone.
 */
package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Shell;

class HideOnMouseDownListener extends MouseAdapter {
	final Shell        shell;
	final PopupOwner owner;

	HideOnMouseDownListener(PopupOwner owner, Shell shell) {
		this.owner = owner;
		this.shell = shell;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (owner.popup.isDisposed()) {
			return;
		}

		owner.popup.setVisible(false);
		shell.getDisplay()
				.timerExec(100, owner.popup::dispose);
	}

}
