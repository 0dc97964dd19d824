/*
 * Rebuilds a popup menu from scratch each time it opens, so its entries reflect the panel's
 * current state. File, edit and view items come from the panel, and team sharing adds a read-only
 * item for the current bookmark.
 */
package t3.eldanex.gui.sqltab;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.MenuSeparators;
import app.sharing.model.ShareableItem;
import t3.utils.FeatureFlags;
import t3.utils.query2.QueryFolderDialogs;

class MenuShownListener extends MenuAdapter {

	final Menu menu;
	final SqlTabPanel panel;

	MenuShownListener( SqlTabPanel panel, Menu menu ){
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void menuShown( MenuEvent e ){
		MenuItem[] items = menu.getItems();
		// Old items are disposed first, or each opening would append another full set.
		for( MenuItem i : items ){
			i.dispose();
		}
		panel.addFileItems( menu );
		// Separators are fixed right after the file items, so the edit and view items added later
		// are not part of this pass.
		MenuSeparators.fixSeparators( menu );
		panel.addEditItems( menu );
		panel.addViewItems( menu );
		if( FeatureFlags.TEAM_SHARING.isEnabled() ){
			new MenuItem( menu, SWT.SEPARATOR );
			// The cast expects the current bookmark to be a SqlBookmark, and when there is none
			// the ownership passed is null.
			QueryFolderDialogs.createReadOnlyMenuItem( menu, Optional.ofNullable( (SqlBookmark)panel.getCurrentBookmark() ).map( ShareableItem::getOwnership ).orElse( null ), SqlBookmark.getSharingContext() );
		}
	}

}
