/*
 * Selection handler that asks its panel to open a query each time the attached widget is selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	OpenSelectionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ){
		panel.openQuery();
	}

}
