/*
 * Handles a drop-down tool button. The arrow part opens the given menu under the panel's anchor
 * widget, and the button body opens saved queries when that feature is present and the history
 * otherwise.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import t3.utils.AppInfo;
import t3.utils.Feature;

class DropdownMenuListener extends SelectionAdapter {

	final Menu menu;
	final SqlTabPanel panel;

	DropdownMenuListener( SqlTabPanel panel, Menu menu ){
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void widgetSelected( SelectionEvent event ){
		if( event.detail == SWT.ARROW ){
			Rectangle bounds = panel.dropdownAnchor.getBounds();

			// The point is the anchor's bottom-left corner in dropdownParent coordinates,
			// converted to display coordinates because Menu.setLocation expects them; for example,
			// bounds (10, 4, 24, 20) give (10, 24) before conversion.
			Point point = new Point( bounds.x, bounds.y + bounds.height );
			point = panel.dropdownParent.toDisplay( point );
			menu.setLocation( point.x, point.y );
			menu.setVisible( true );
		}
		else if( AppInfo.hasFeature( panel.getShell(), Feature.SAVED_QUERIES_AND_HISTORY ) ){
			panel.showSavedQueries();
		}
		else {
			panel.showHistory();
		}

	}

}
