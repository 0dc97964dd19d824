/*
 * Selection handler that toggles the code panel of the controller's panel, which is read from the
 * controller at event time.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

	final SqlTabController controller;

	ToggleSelectionListener( SqlTabController controller ){
		this.controller = controller;
	}

	@Override
	public void widgetSelected( SelectionEvent e ){
		controller.panel.toggleCodePanel();
	}

}
