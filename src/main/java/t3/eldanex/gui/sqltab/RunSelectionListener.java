/*
 * Selection handler that runs the panel's current query each time the attached widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	RunSelectionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		panel.runQuery();
	}

}
