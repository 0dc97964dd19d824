/*
 * Selection handler for a control with several items. Only the item the panel holds as
 * selectedItemWidget, compared by reference, starts handling; other items are ignored.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectedItemListener extends SelectionAdapter {

	final SqlTabPanel panel;

	SelectedItemListener( SqlTabPanel panel ){
		this.panel = panel;
	}

	@Override
	public void widgetSelected( SelectionEvent e ){
		if( e.item == panel.selectedItemWidget ){
			panel.handleSelectedItem();
		}
	}

}
