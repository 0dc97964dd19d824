/*
 * Timer task that closes a toast when the timer fires.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class CloseDialogTask extends TimerTask {

	final ToastDialog dialog;
	
	CloseDialogTask(final ToastDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		// Timer threads may not touch SWT widgets, so close runs on the UI thread.
		Display.getDefault().asyncExec(() -> this.dialog.close());		
	}
}
