/*
 * Keeps the shared LayoutManager's resizing flag in step with control events: each resize sets the
 * flag and each move clears it.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.layout.LayoutManager;

class WindowMoveListener implements ControlListener {

	final SqlTabPanel panel;

	WindowMoveListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	public void controlMoved( ControlEvent event ){
		LayoutManager.instance().setResizing( false );
	}

	public void controlResized( ControlEvent event ){
		LayoutManager.instance().setResizing( true );
	}

}
