/*
 * Selection handler that calls showAdlPanel on the panel it was built with, on every widget
 * selection.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AdlSelectionListener extends SelectionAdapter {

	final SqlTabPanel panel;

	AdlSelectionListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		panel.showAdlPanel();
	}

}
