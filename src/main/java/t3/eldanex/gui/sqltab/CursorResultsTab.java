/*
 * Cursor-backed results view for the SQL tab that puts a Refresh button ahead of the inherited
 * toolbar and ties view events back to the owning panel's application window. The constructor
 * forwards every argument except the panel to the parent view. Showing the view refreshes window
 * state, and toolbar updates enable Refresh. An export request only refreshes all window state,
 * because the parent's onExport is not called.
 */
package t3.eldanex.gui.sqltab;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.WindowRefresher;
import t3.utils.Feature;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.docsview.cursor.CursorResultsView;
import t3.utils.export.ExportRequest;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.query.command.AggregateQuery;
import t3.utils.prefs.Preferences;
import t3.utils.settings.view.ViewSettings;
import t3.utils.swt.DisplayUtils;

class CursorResultsTab extends CursorResultsView {

	final SqlTabPanel panel;

	CursorResultsTab(
		SqlTabPanel panel,
		Composite parent,
		DocsViewSettings docsContext,
		AggregateQuery query,
		AggregateQuery sortCountQuery,
		MongoCursor cursor,
		ViewSettings viewSettings,
		Preferences actionContext,
		Runnable cursorRunner,
		int pageSize,
		Feature requiredFeature
	){
		super( parent, docsContext, query, sortCountQuery, cursor, viewSettings, actionContext, cursorRunner, pageSize, requiredFeature );
		this.panel = panel;
	}

	@Override
	protected void initToolbar(){
		refreshItem = new ToolItem( toolBar, SWT.PUSH );
		refreshItem.setImage( IconLoader.load( ButtonKind.Refresh ) );
		refreshItem.setToolTipText( "Refresh" );
		// named too: the icon's art is not in this build
		refreshItem.setText( "Refresh" );
		refreshItem.addSelectionListener( new RefreshSelectionListener( this ) );
		// Refresh starts disabled, and updateToolbarState turns it on after the parent has updated
		// its own items.
		refreshItem.setEnabled( false );

		// The button and separator are created before super.initToolbar so that they come before
		// the inherited toolbar items.
		toolbarItems.add( DisplayUtils.createSeparator( toolBar, SWT.PUSH ) );
		super.initToolbar();
	}

	@Override
	public void onShow(){
		super.onShow();
		WindowRefresher.refresh( panel.appWindow, getShell() );
	}

	@Override
	public void updateToolbarState(){
		super.updateToolbarState();
		// The disposed check avoids touching a button whose toolbar has already been torn down.
		if( !DisplayUtils.isDisposed( refreshItem ) )
			refreshItem.setEnabled( true );
	}

	@Override
	public void onExport( ExportRequest request ){
		panel.appWindow.refreshAll();
	}

}
