/*
 * Selection handler that toggles the panel's code panel each time the attached widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	ShowSelectionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		panel.toggleCodePanel();
	}
}
