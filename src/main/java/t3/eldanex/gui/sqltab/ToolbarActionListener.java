/*
 * Selection handler that asks its panel to refresh its toolbar each time the attached widget is
 * selected.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarActionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	ToolbarActionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		panel.refreshToolbar();
	}
}
