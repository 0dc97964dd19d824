/*
 * Document view for the SQL panel that puts a Refresh button before the inherited toolbar and ties
 * view events to the panel's application window. Selecting the view refreshes window state, and
 * toolbar updates enable Refresh. Export requests refresh all window state without the parent's
 * export handling. The context menu is filled only when the database, connection and collection
 * are all set.
 */
package t3.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.WindowRefresher;
import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.docsview.MenuOptions;
import t3.utils.export.ExportRequest;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.CollectionAccess;
import t3.utils.swt.DisplayUtils;

class SqlToolbarTab extends DocsView {

	final SqlTabPanel panel;

	SqlToolbarTab(
		SqlTabPanel panel,
		Composite parent,
		DocsViewSettings docsContext,
		CollectionAccess viewSettings,
		Connection connection,
		Preferences actionContext,
		Feature requiredFeature
	){
		super( parent, docsContext, viewSettings, connection, actionContext, requiredFeature );
		this.panel = panel;
	}

	@Override
	protected void initToolbar(){
		refreshItem = new ToolItem( toolBar, SWT.PUSH );
		refreshItem.setImage( IconLoader.load( ButtonKind.Refresh ) );
		refreshItem.setToolTipText( "Refresh" );
		// named too: the icon's art is not in this build
		refreshItem.setText( "Refresh" );
		refreshItem.addSelectionListener( new RefreshButtonListener( this ) );
		// Refresh starts disabled and stays so until updateToolbarState runs.
		refreshItem.setEnabled( false );
		toolbarItems.add( DisplayUtils.createSeparator( toolBar, SWT.PUSH ) );
		// The button and separator are created before super.initToolbar so that they come first on
		// the toolbar.
		super.initToolbar();
	}

	@Override
	public void onSelected(){
		super.onSelected();
		WindowRefresher.refresh( panel.appWindow, getShell() );
	}

	@Override
	public void updateToolbarState(){
		super.updateToolbarState();
		if( !DisplayUtils.isDisposed( refreshItem ) )
			refreshItem.setEnabled( true );
	}

	@Override
	public void onExport( ExportRequest request ){
		panel.appWindow.refreshAll();
	}

	@Override
	protected void fillContextMenu( Menu parent, MenuOptions menuPopupItem ){
		// If any of the three is unset, this view adds no items to the menu.
		if( database == null || dbConnection == null || collection == null ){
			return;
		}
		super.fillContextMenu( parent, menuPopupItem );
	}

}
