/*
 * Selection handler wired to a CursorResultsTab's Refresh tool item; each selection calls refresh
 * on that tab.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

	final CursorResultsTab tab;

	RefreshSelectionListener( CursorResultsTab tab ){
		this.tab = tab;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		tab.refresh();
	}
}
