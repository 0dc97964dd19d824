/*
 * Tracks control changes in the shared LayoutManager singleton: a resize sets its resizing flag to
 * true, and a move sets it back to false.
 */
package eldanex.gui;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.layout.LayoutManager;

class ControlStateListener implements ControlListener {
	final CollectionTab controller;

	ControlStateListener(CollectionTab controller) {
		this.controller = controller;
	}

	@Override
	public void controlMoved(ControlEvent e) {
		LayoutManager.instance().setResizing(false);
	}

	@Override
	public void controlResized(ControlEvent e) {
		LayoutManager.instance().setResizing(true);
	}

}
