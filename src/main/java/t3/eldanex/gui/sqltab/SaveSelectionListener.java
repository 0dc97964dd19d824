/*
 * Selection handler that asks its panel to save the query each time the attached widget is
 * selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	SaveSelectionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		panel.saveQuery();
	}
}
