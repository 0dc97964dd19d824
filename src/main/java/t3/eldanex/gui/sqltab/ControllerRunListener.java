/*
 * Selection handler that runs the query through the controller's panel field, read at event time,
 * so the panel the controller holds then is the one used.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControllerRunListener extends SelectionAdapter {

	final SqlTabController controller;

	ControllerRunListener( SqlTabController controller ){
		this.controller = controller;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		controller.panel.runQuery();
	}

}
