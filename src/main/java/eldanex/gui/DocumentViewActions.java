/*
 * Opens aggregation, map-reduce and SQL tabs for one collection, working from either the app
 * window's current selection or an already open editor. The selection-driven entry points first
 * return if the item type's tab folder is unavailable. They then either build a CollectionTarget
 * from a single complete collection node, or hand the work to ConnectionTreeMenuBuilder's
 * selection-based openers when several items are selected, the selection is locked or data is
 * missing. The screen openers check a license feature before logging usage and creating the tab
 * through TaskRunner or MapReduceEditor.
 */
package eldanex.gui;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.eldanex.gui.sqltab.SqlTabPanel;
import t3.utils.Feature;
import t3.utils.LicenseFeature;
import t3.utils.analytics.UsageTracker;
import t3.utils.tree.CollectionTarget;
import t3.utils.connman.Connection;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.prefs.OpenAction;
import t3.utils.prefs.Preferences;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.widgets.tabs.ImageLoader;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.swt.tabs.TabPlaceholder;
import t3.utils.tree.QueryNode;

/** Statische Helfer zum Öffnen der Aggregations-, Map-Reduce- und SQL-Ansichten einer Collection.*/
final class DocumentViewActions {

	private DocumentViewActions() {}

	/**
	 * There is no multiple-selection test here: connection, database and collection stay null when
	 * no node is found or the selection is locked, and the target check then routes to the
	 * builder's selection-based opener.
	 */
	static void openAggregationEditor(final AppWindow appWindow, final ImageLoader imageLoader, final String viewType) {
		final EditorTabFolder itemType = imageLoader.getItemType();
		if ( AppWindow.isUnavailable(itemType) )
			return;

		final CollectionItem collectionNode = appWindow.getCollectionItem(itemType);

		Connection conn = null;
		String database = null, collection = null;
		if (collectionNode != null && !appWindow.isSelectionLocked()) {
			conn = collectionNode.getConnection();
			database = collectionNode.getDatabaseName();
			collection = collectionNode.getCollectionName();
		}

		if ( !NodeChecks.isValidTarget(conn, database, collection) ) {
			appWindow.getConnectionTree().getMenuBuilder().openAggregationForSelection( viewType );
		}
		else {
			// Uses the checked variant, so the view context is created with its final flag set to
			// true.
			createCheckedAggregationScreen(appWindow, imageLoader, new CollectionTarget(conn, database, collection, null), viewType);					
		}
	}

	/**
	 * Same as createCheckedAggregationScreen except that the ViewContext's final flag is false.
	 */
	static AggregationEditor createAggregationScreen( AppWindow appWindow, ImageLoader imageLoader, CollectionTarget target, String triggeredFrom ) {
		return openAggregation( createViewContext(appWindow, imageLoader, target, false), triggeredFrom );
	}

	static AggregationEditor createCheckedAggregationScreen( AppWindow appWindow, ImageLoader imageLoader, CollectionTarget target, String triggeredFrom ) {
		return openAggregation( createViewContext(appWindow, imageLoader, target, true), triggeredFrom );
	}

	private static ViewContext createViewContext( AppWindow appWindow, ImageLoader imageLoader, CollectionTarget target, boolean autoExecute ) {
		return new ViewContext( appWindow, imageLoader, target.getDatabase(), target.getCollection(), target.getConnection(), autoExecute );
	}

	/**
	 * Checks run in order: license, folder availability, then connection support. The first
	 * failure returns null, so callers must accept null, and usage is logged only after every
	 * check has passed.
	 */
	private static AggregationEditor openAggregation( ViewContext ctx, String triggeredFrom ) {
		final Connection conn = ctx.getTargetConnection();
		final ImageLoader imageLoader = ctx.getSource();		
		if (! LicenseFeature.checkAvailable(AppWindow.getShell(), Feature.AGGREGATION_EDITOR))
			return null;
		if ( AppWindow.isUnavailable(imageLoader.getItemType()) )
			return null;
		// Only connections that are not fully supported prompt the user; declining the
		// confirmation aborts with null.
		if (! conn.isFullySupported() )
			if (! AppWindow.confirmConnectionSupport(imageLoader.getItemType().getShell(), conn, "Aggregation Editor") )
				return null;
		UsageTracker.INSTANCE.logOpenedAggregationScreen(triggeredFrom);
		return TaskRunner.showAggregationEditor( ctx );
	}

	/**
	 * Opens map-reduce for the selected collection. With several items selected, a locked
	 * selection or a node lacking a database or collection name, the builder's selection-based
	 * opener takes over.
	 */
	static void openDefaultView(final AppWindow appWindow, final ImageLoader imageLoader) {
		final EditorTabFolder itemType = imageLoader.getItemType();
		if ( AppWindow.isUnavailable(itemType) )
			return;

		final CollectionItem collectionNode = (CollectionItem) appWindow.findSelectedItem(itemType, CollectionItem.class);
		final ConnectionTreeMenuBuilder builder = appWindow.getConnectionTree().getMenuBuilder();
		if( builder.hasMultipleSelection() || appWindow.isSelectionLocked() )
			builder.openMapReduceForSelection();
		else if( isIncomplete(collectionNode) )
			builder.openMapReduceForSelection();
		else {
			// A QueryNode carries its query, sort and limit into the options; the limit becomes a
			// string by concatenation, so a limit of 50 is passed as "50". ViewTab nodes get an
			// info dialog instead.
			if ( collectionNode instanceof QueryNode ) {
				if (collectionNode instanceof ViewTab) {
					ErrorDialogs.showInfo(AppWindow.getShell(), "Map-Reduce Tab", "Views do not support Map-Reduce operations");
				} else {
					openMapReduceScreen( appWindow,
						imageLoader, 
						new CollectionTarget( collectionNode.getConnection(), collectionNode.getDatabaseName(), collectionNode.getCollectionName(), null ), 
						new MapReduceOptions( ((QueryNode) collectionNode).getQuery(), ((QueryNode) collectionNode).getSort(), "" + ((QueryNode) collectionNode).getLimit() )
					);							
				}
			}
			else {
				// Plain collection nodes open with MapReduceOptions.defaults().
				openMapReduceScreen( appWindow,
						imageLoader, 
						new CollectionTarget( collectionNode.getConnection(), collectionNode.getDatabaseName(), collectionNode.getCollectionName(), null ), 
						MapReduceOptions.defaults() 
					);
			}
		}
	}

	/**
	 * Returns null when the map-reduce feature is not licensed. Otherwise the usage log comes
	 * first, then a placeholder tab is created, handed to MapReduceEditor.create and removed once
	 * create returns.
	 */
	static MapReduceEditor openMapReduceScreen(final AppWindow appWindow, final ImageLoader imageLoader, 
												final CollectionTarget target, final MapReduceOptions mrOptions) {
		if (! LicenseFeature.checkAvailable(AppWindow.getShell(), Feature.MAP_REDUCE))
			return null;
		UsageTracker.INSTANCE.logOpenedMapReduceScreen();
		final EditorTabFolder itemType = imageLoader.getItemType();
		final TabPlaceholder placeholder = itemType.createPlaceholder(imageLoader);
		final MapReduceEditor mrq = MapReduceEditor.create(imageLoader, appWindow, 
				target.getConnection(), target.getDatabase(), target.getCollection(), mrOptions.getQuery(), mrOptions.sort(), mrOptions.getLimit(), placeholder);
		itemType.removePlaceholder(placeholder);
		return mrq;
	}

	/**
	 * The SQL counterpart of openDefaultView: several selected items or a locked selection go to
	 * openSqlForSelection, and a node failing lacksConnection goes to openSqlTab. The viewType is
	 * passed on as the triggeredFrom value.
	 */
	static void openDocumentView(final AppWindow appWindow, final ImageLoader imageLoader, final String viewType) {
		final EditorTabFolder itemType = imageLoader.getItemType();
		if ( AppWindow.isUnavailable(itemType) )
			return;

		final ConnectionTreeMenuBuilder builder = appWindow.getConnectionTree().getMenuBuilder();
		if( builder.hasMultipleSelection() || appWindow.isSelectionLocked() )
			builder.openSqlForSelection(viewType);
		else {
			final CollectionItem coll = (CollectionItem) appWindow.findSelectedItem(itemType, CollectionItem.class);
			if( lacksConnection(coll) )
				builder.openSqlTab(imageLoader, viewType);
			else
				openSqlScreen( appWindow, imageLoader, 
						new CollectionTarget( coll.getConnection(), coll.getDatabaseName(), coll.getCollectionName(), null ), 
						viewType
					);	
		}
	}

	static SqlTabPanel openSqlScreen(final AppWindow appWindow, final ImageLoader imageLoader, final CollectionTarget target, final String triggeredFrom) {		
		if (AppWindow.isUnavailable(imageLoader.getItemType()))
			return null;
		// When SQL is unlicensed, the user is told only if SQL was the default open action. That
		// preference is reset to COLLECTION_VIEW and saved before the dialog, so later calls
		// return null silently.
		if (! LicenseFeature.checkAvailable(AppWindow.getShell(), Feature.SQL_QUERY)) {
			{
				final String actionDescription = "Default View";
				String problemDescription;
				if (Preferences.getInstance().getDefaultOpenAction() == OpenAction.SQL) {
					Preferences.getInstance().setDefaultOpenAction(OpenAction.COLLECTION_VIEW);
					Preferences.getInstance().save();
					problemDescription = "You currently have the SQL tab configured as your default collection view." +
							"\n\nUnfortunately, the SQL tab is not available in your current edition of " + LicenseFeature.getEditionName() + ".\n" +
							"\nWe have activated the default collection view tab for you. You can change this setting at" +
							" any time in the 'General' section of your preferences.";
					ErrorDialogs.showInfo(AppWindow.getShell(), actionDescription, problemDescription);
				}
			}
			return null;
		}
		// Usage is logged before TaskRunner builds the tab, so it is recorded even if building
		// fails.
		final UsageTracker chameleon = UsageTracker.INSTANCE;
		chameleon.logOpenedSqlTab(triggeredFrom);
		return TaskRunner.showSqlTab( new SqlTabContext(
				appWindow, imageLoader, target.getConnection(), target.getDatabase(), target.getCollection()) );
	}

	/** Liefert den ImageLoader für ein Panel: den Parent, falls er einer ist, sonst die aktive Quelle des Fensters.*/
	private static ImageLoader resolveEditorSource(AppWindow aw, Composite parent) {
		return (parent instanceof ImageLoader) ? (ImageLoader) parent : aw.getTabArea().getActiveSource();
	}

	// Öffnen die Ziel-Collection einer bestehenden View erneut in der passenden Quelle.
	static AggregationEditor aggregationForView(AppWindow appWindow, AggregationEditor current) {
		// Builds the ViewContext directly with its final flag false and calls TaskRunner without
		// openAggregation's license, availability and support checks or its usage logging.
		return TaskRunner.showAggregationEditor( new ViewContext(appWindow, resolveEditorSource(appWindow, (Composite) current.getParent()),
				current.getDatabaseName(), current.getCollectionName(), current.getConnection(), false) );
	}

	static MapReduceEditor mapReduceForView(AppWindow appWindow, MapReduceEditor current) {
		// Only connection, database and collection are carried over; the new editor starts from
		// default options, not the current editor's query, sort or limit.
		return openMapReduceScreen(appWindow, resolveEditorSource(appWindow, (Composite) current.getParent()),
				new CollectionTarget(current.getConnection(), current.getDatabaseName(), current.getCollectionName(), null), MapReduceOptions.defaults());
	}

	static SqlTabPanel sqlTabForView(AppWindow appWindow, SqlTabPanel current) {
		return TaskRunner.showSqlTab( new SqlTabContext(appWindow, resolveEditorSource(appWindow, (Composite) current.getParent()),
				current.getConnection(), current.getDatabaseName(), current.getCollectionName()) );
	}

	/** Prüft, ob Knoten, Datenbank- oder Collection-Name fehlen.*/
	static boolean isIncomplete(CollectionItem collectionNode) {
		// The connection is not examined, so a node with both names but no connection counts as
		// complete.
		return collectionNode == null || NodeChecks.isBlank(collectionNode.getDatabaseName()) || NodeChecks.isBlank(collectionNode.getCollectionName());
	}

	static boolean lacksConnection(CollectionItem collectionNode) {
		// The collection name is not examined, so a node with a connection and database but a
		// blank collection name returns false and still goes to openSqlScreen.
		return collectionNode == null || NodeChecks.isBlank(collectionNode.getDatabaseName()) || collectionNode.getConnection() == null;
	}
}
