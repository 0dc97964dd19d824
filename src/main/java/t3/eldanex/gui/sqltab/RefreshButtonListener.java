/*
 * Selection handler wired to a SqlToolbarTab's Refresh tool item; each selection refreshes that
 * tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshButtonListener extends SelectionAdapter {

	final SqlToolbarTab owner;

	RefreshButtonListener( SqlToolbarTab owner ){
		this.owner = owner;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		owner.refresh();
	}
}
