package eldanex.gui;
import com.mongodb.connection.ClusterConnectionMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.telemetry.Telemetry;
import t3.eldanex.gui.telemetry.UsageEvent;
import t3.utils.AppInfo;
import t3.utils.ClipboardUtil;
import t3.utils.Feature;
import t3.utils.MultiValueMap;
import t3.utils.analytics.Analytics;
import t3.utils.connman.Connection;
import t3.utils.connman.ExportUriDialog;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.connman.config.ConnectionProxyConfig;
import t3.utils.gui.CascadeMenuItem;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.ui.NavigationHandler;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionItem;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.Index;
import t3.utils.tree.IndexEntry;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.NavigatorPart;
import t3.utils.tree.StatsNode;
import t3.utils.tree.SystemCollection;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.View;
import t3.utils.tree.folders.CollectionIndex;
import t3.utils.tree.folders.CollectionItem;
import t3.utils.tree.folders.GridFsItem;

/**
 * This class builds the connection tree's menu actions. It keeps one copy buffer, which each copy
 * action replaces and the paste actions read.
 */
public final class ConnectionTreeMenuBuilder extends NavigatorPart implements NavigationHandler {
	final AppWindow appWindow;
	private final SelectionChecker menuStateFactory = new SelectionChecker();
	private CopyBuffer copyBuffer = new CopyBuffer();
	private final String connectionTreeName = "connectionTree";

	/**
	 * Only a StatsNode opens an editor, and it opens on that node's own connection.
	 */
	public void openSelectedItem() {
		Object selectedObject = getSelectedObject();
		if (selectedObject instanceof StatsNode) {
			appWindow.getEditorManager().open(((StatsNode) selectedObject).getConnection(), selectedObject);
		}
	}

	public void closeSelectedItem() {
		Object selectedObject = getSelectedObject();
		Connection connection = null;
		if (selectedObject != null) {
			connection = ((StatsNode) selectedObject).getConnection();
		}
		appWindow.getEditorManager().close(connection, selectedObject);
	}

	/**
	 * This adds a "Server Info" cascade under m for the selected StatsNode.
	 */
	private void buildServerInfoMenu(final Menu m) {
		CascadeMenuItem parentMenuItem = new CascadeMenuItem(m, SWT.CASCADE);
		parentMenuItem.setText("Server In&fo");
		parentMenuItem.layout();

		Menu subMenu = new Menu(m);
		parentMenuItem.setMenu(subMenu);

		StatsNode statsNode = (StatsNode) this.getSelectedObject();
		List<ConnectionConfig> configs = statsNode.getConnection().getServerConfigs();
		List<ConnectionConfig> directConfigs = configs.stream().filter(c -> c instanceof ConnectionProxyConfig)
				.collect(Collectors.toList());

		// Per-server submenus appear only in MULTIPLE mode with more than one proxy config. The
		// loop below then lists every config, including ones that are not proxy configs. Otherwise
		// one item per action acts on the whole connection.
		if (statsNode.getConnection().getClusterConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && directConfigs.size() > 1) {
			Menu chartsMenu = null;
			if (AppInfo.isFeatureEnabled(Feature.SERVER_STATUS_CHARTS)) {
				CascadeMenuItem chartsCascadeMenuItem = new CascadeMenuItem(subMenu, SWT.CASCADE);
				chartsMenu = new Menu(subMenu);

				chartsCascadeMenuItem.setText("Server Status &Charts");
				chartsCascadeMenuItem.setMenu(chartsMenu);
			}

			CascadeMenuItem statusCascadeMenuItem = new CascadeMenuItem(subMenu, SWT.CASCADE);
			Menu statusMenu = new Menu(subMenu);

			statusCascadeMenuItem.setText("Server Stat&us");
			statusCascadeMenuItem.setMenu(statusMenu);

			CascadeMenuItem buildCascadeMenuItem = new CascadeMenuItem(subMenu, SWT.CASCADE);
			Menu buildMenu = new Menu(subMenu);

			buildCascadeMenuItem.setText("Server &Build Info");
			buildCascadeMenuItem.setMenu(buildMenu);

			for (ConnectionConfig config : configs) {
				// This repeats the check that created chartsMenu, so chartsMenu is non-null
				// whenever an item is added to it.
				if (AppInfo.isFeatureEnabled(Feature.SERVER_STATUS_CHARTS)) {
					MenuItem server = new MenuItem(chartsMenu, SWT.PUSH);
					server.setText(config.getDisplayName());
					server.addSelectionListener(new ServerStatusChartsListener(this, config));
				}

				MenuItem serverItem = new MenuItem(statusMenu, SWT.PUSH);
				serverItem.setText(config.getDisplayName());
				serverItem.addSelectionListener(new ServerStatusListener(this, config));

				MenuItem buildItem = new MenuItem(buildMenu, SWT.PUSH);
				buildItem.setText(config.getDisplayName());
				buildItem.addSelectionListener(new BuildInfoListener(this, config));
			}
		} else {

			if (AppInfo.isFeatureEnabled(Feature.SERVER_STATUS_CHARTS)) {
				MenuItem chartsMenuItem = new MenuItem(subMenu, SWT.PUSH);
				chartsMenuItem.setText("Server Status &Charts");
				chartsMenuItem.addSelectionListener(new SingleChartsListener(this));
			}

			MenuItem statusMenuItem = new MenuItem(subMenu, SWT.PUSH);
			statusMenuItem.setText("Server Stat&us");
			statusMenuItem.addSelectionListener(new SingleStatusListener(this));

			MenuItem buildMenuItem = new MenuItem(subMenu, SWT.PUSH);
			buildMenuItem.setText("Server &Build Info");
			buildMenuItem.addSelectionListener(new SingleBuildInfoListener(this));
		}
	}

	/**
	 * This returns the non-excluded collections only when every selected item is a plain
	 * CollectionNode and the selection checker accepts the selection. In all other cases it
	 * returns an empty list.
	 */
	List<CollectionNode> getSelectedCollections() {
		List<CollectionNode> selectedCollections = new ArrayList<>();
		Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return Collections.emptyList();
		}
		if (!menuStateFactory.isValidSelection(selectedData)) {
			return Collections.emptyList();
		}

		for (Object selected : selectedData) {
			if (selected == null) {
				continue;
			}
			// This is an exact class match, so a subclass of CollectionNode in the selection
			// empties the result, unlike the instanceof checks in the sibling getters. Null
			// entries are skipped here, while in the sibling getters a null fails instanceof and
			// empties the result.
			if (selected.getClass().equals(CollectionNode.class)) {
				CollectionNode collection = (CollectionNode) selected;
				if (!collection.isExcluded()) {
					selectedCollections.add(collection);
				}
			} else {
				return Collections.emptyList();
			}
		}
		return selectedCollections;
	}

	List<View> getSelectedViews() {
		List<View> selectedViews = new ArrayList<>();
		Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return Collections.emptyList();
		}
		if (!menuStateFactory.isValidSelection(selectedData)) {
			return Collections.emptyList();
		}

		for (Object selected : selectedData) {
			if (!(selected instanceof View)) {
				return Collections.emptyList();

			}
			View view = (View) selected;
			if (!view.isExcluded()) {
				selectedViews.add(view);
			}
		}
		return selectedViews;
	}

	List<GridFsBucket> getSelectedBuckets() {
		List<GridFsBucket> selectedBuckets = new ArrayList<>();
		Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return Collections.emptyList();
		}
		if (!menuStateFactory.isValidSelection(selectedData)) {
			return Collections.emptyList();
		}

		for (Object selected : selectedData) {
			if (!(selected instanceof GridFsBucket)) {
				return Collections.emptyList();
			}
			GridFsBucket bucket = (GridFsBucket) selected;
			if (!bucket.isExcluded()) {
				selectedBuckets.add(bucket);
			}
		}
		return selectedBuckets;
	}

	List<Index> getSelectedIndexes() {
		List<Index> selectedIndexes = new ArrayList<>();
		Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return Collections.emptyList();
		}
		if (!menuStateFactory.isValidSelection(selectedData)) {
			return Collections.emptyList();
		}

		for (Object selected : selectedData) {
			if (!(selected instanceof Index)) {
				return Collections.emptyList();
			}
			Index index = (Index) selected;
			if (!index.isExcluded()) {
				selectedIndexes.add(index);
			}
		}
		return selectedIndexes;
	}

	/**
	 * Unlike the other selection getters, this one does not filter out excluded nodes.
	 */
	List<ConnectionNode> getSelectedDatabases() {
		Object[] selectedData = getSelectedData();
		if (selectedData == null || selectedData.length == 0) {
			return Collections.emptyList();
		}
		if (!menuStateFactory.isValidSelection(selectedData)) {
			return Collections.emptyList();
		}

		List<ConnectionNode> selectedDatabases = new ArrayList<>();
		for (Object selected : selectedData) {
			if (!(selected instanceof ConnectionNode)) {
				return Collections.emptyList();
			}
			ConnectionNode database = (ConnectionNode) selected;
			selectedDatabases.add(database);
		}
		return selectedDatabases;
	}

	List<Pair<Connection, List<StatsNode>>> groupByConnection(Collection<StatsNode> statsNodes) {
		// Each connection gets its own ArrayList from the lambda passed to the map. Nodes are
		// appended in the order given, so each group keeps that order.
		Map<Connection, List<StatsNode>> connectionGroups = new MultiValueMap<>(connection -> new ArrayList<>());
		statsNodes.forEach(statsNode -> connectionGroups.get(statsNode.getConnection()).add(statsNode));
		return connectionGroups.entrySet().stream()
				.map(entry -> new Pair<>(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
	}

	public void copyCollections() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object[] data = getSelectedData();
		if (data == null || data.length == 0) {
			return;
		}

		// The buffer is replaced before the selection is checked. A mixed selection, or
		// collections from two databases, leaves an empty buffer and drops whatever was copied
		// before. The earlier returns keep the previous buffer.
		copyBuffer = new CopyBuffer();
		ConnectionNode sharedParent = null;
		for (Object descriptor : data) {
			if (!(descriptor instanceof CollectionNode)) {
				copyBuffer.collections.clear();
				return;
			}
			CollectionNode collection = (CollectionNode) descriptor;
			copyBuffer.collections.add(collection);
			if (sharedParent == null) {
				sharedParent = collection.getDatabase();
			} else if (sharedParent != collection.getDatabase()) {
				copyBuffer.collections.clear();
				return;
			}
		}

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void copyIndexes() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object[] data = getSelectedData();
		if (data == null || data.length == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();
		// Every selected item must be an Index. The first other item ends the copy without the
		// hint dialog or analytics.
		for (Object descriptor : data) {
			if (!(descriptor instanceof Index)) {
				copyBuffer.copiedItems.clear();
				return;
			}

			final Index index = (Index) descriptor;
			addIndexToBuffer(copyBuffer, new IndexEntry(index.getConnection(), index.getDatabaseName(),
					index.getCollectionName(), index.getIndexName()));
			// One telemetry event is recorded per index, while analytics logs the whole copy once.
			Telemetry.getInstance().record(UsageEvent.INDEX_COPIED);
		}

		Analytics.INSTANCE.logIndexCopy();

		showIndexCopyHint();
	}

	/**
	 * Index names must be unique within one copy. A repeated name shows an error and clears the
	 * indexes gathered so far.
	 */
	private void addIndexToBuffer(CopyBuffer copyBuffer, IndexEntry indexEntry) {
		if (copyBuffer.indexes().stream().noneMatch(index -> index.getIndexName().equals(indexEntry.getIndexName()))) {
			copyBuffer.indexes().add(indexEntry);
		} else {
			ErrorDialogs.openError(AppWindow.getShell(), "Operation not allowed",
					String.format("You are trying to copy indexes with same name [%s]", indexEntry.getIndexName()));
			copyBuffer.indexes().clear();
		}
	}

	private void showIndexCopyHint() {
		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy indexes", "How to copy indexes between databases:\n\n" +
						"Right-click your target collection, then choose \"Paste Index\".",
				MessageType.INFORMATION.imageID,
				"OpenConnectionsTree::notificationAfterCopyingIndexes",
				new String[]{"OK", "Cancel"}, 0, 1);
	}

	public void copyIndex(Connection connection, String db, String collection, String indexName) {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}

		// Only a live connection and non-blank database, collection and index names are accepted.
		// Otherwise the previous buffer is left as it is.
		if (null == connection || !connection.isConnected() ||
				StringUtils.isBlank(db) || StringUtils.isBlank(collection) || StringUtils.isBlank(indexName)) {
			return;
		}

		copyBuffer = new CopyBuffer();
		addIndexToBuffer(copyBuffer, new IndexEntry(connection, db, collection, indexName));

		Analytics.INSTANCE.logIndexCopy();
		showIndexCopyHint();
	}

	public void pasteIndexes(Connection connection, String db, String collection, List fields) {
		// Nothing happens unless indexes are buffered and the target is complete. The fields list
		// may be empty but must not be null.
		if (CollectionUtils.isNotEmpty(copyBuffer.indexes())
				&& null != connection && StringUtils.isNotBlank(db)
				&& StringUtils.isNotBlank(collection) && null != fields) {

			Analytics.INSTANCE.logIndexPaste();

			appWindow.getIndexManager().pasteIndexes(copyBuffer.copiedItems, new CollectionTarget(connection, db, collection, fields));
		}
	}

	public void copySystemCollections() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object[] selectedItems = getSelectedData();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();
		ConnectionNode sharedDatabase = null;
		for (Object descriptor : selectedItems) {
			if (!(descriptor instanceof SystemCollection)) {
				copyBuffer.systemCollections.clear();
				return;
			}
			SystemCollection node = (SystemCollection) descriptor;
			// One non-copyable system collection cancels the whole copy and leaves an empty
			// buffer.
			if (!node.isCopyable()) {
				copyBuffer.systemCollections.clear();
				return;
			}
			copyBuffer.systemCollections.add(node);

			if (null == sharedDatabase) {
				sharedDatabase = node.getDatabase();
			} else if (sharedDatabase != node.getDatabase()) {
				copyBuffer.systemCollections.clear();
				return;
			}
		}

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy System Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste System Collections\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	/**
	 * All selected items must be views from one database; otherwise the buffer ends up empty.
	 */
	public void copyViews() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object[] data = getSelectedData();
		if (data == null || data.length == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();

		ConnectionNode sharedParent = null;
		for (Object descriptor : data) {
			if (!(descriptor instanceof View)) {
				copyBuffer.views.clear();
				return;
			}
			View collection = (View) descriptor;
			copyBuffer.views.add(collection);

			if (sharedParent == null) {
				sharedParent = collection.getDatabase();
			} else if (sharedParent != collection.getDatabase()) {
				copyBuffer.views.clear();
				return;
			}
		}

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Views",
				"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	/**
	 * All selected items must be GridFS buckets from one database; otherwise the buffer ends up
	 * empty.
	 */
	public void copyBuckets() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object[] data = getSelectedData();
		if (data == null || data.length == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();

		ConnectionNode sharedParent = null;
		for (Object descriptor : data) {
			if (!(descriptor instanceof GridFsBucket)) {
				copyBuffer.buckets.clear();
				return;
			}
			GridFsBucket bucket = (GridFsBucket) descriptor;
			copyBuffer.buckets.add(bucket);

			if (sharedParent == null) {
				sharedParent = bucket.getDatabase();
			} else if (sharedParent != bucket.getDatabase()) {
				copyBuffer.buckets.clear();
				return;
			}
		}

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Buckets",
				"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void openView() {
		Object selectedObject = getSelectedObject();
		if (selectedObject instanceof View) {
			appWindow.getCollectionManager().openView((View) selectedObject);
		}
	}

	public void deleteSelected() {
		Object selectedObject = getSelectedObject();
		// A NamespaceItem is dropped by name on its own connection. Database nodes and
		// CollectionIndex groups go to dropSelected instead.
		if (selectedObject instanceof NamespaceItem) {
			NamespaceItem collection = (NamespaceItem) selectedObject;
			String db = collection.getDatabaseName();
			String coll = collection.getName();
			appWindow.getCollectionManager().dropCollection(collection.getConnection(), db, coll);
		} else if (selectedObject instanceof ConnectionNode || selectedObject instanceof CollectionIndex) {
			appWindow.getCollectionManager().dropSelected();
		}
	}

	public void copySelectedNames() {
		Object[] selectedObjects = getSelectedData();
		if (selectedObjects == null || selectedObjects.length == 0) {
			return;
		}

		OpenSelectedFlag flag = openSelectedFlag();
		if (!flag.copyNameEnabled) {
			return;
		}

		// Names are joined with the platform line separator, with no trailing separator. For
		// example, nodes "a" and "b" give "a\nb" on Unix.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectedObjects.length; i++) {
			// If any item is not a StatsNode, the method returns before the clipboard is touched,
			// so nothing is copied.
			if (!(selectedObjects[i] instanceof StatsNode)) {
				return;
			}
			if (i > 0) {
				sb.append(System.lineSeparator());
			}
			sb.append(((StatsNode) selectedObjects[i]).getName());
		}
		ClipboardUtil.copyToClipboard(sb.toString());
	}

	final void exportUri() {
		final Object[] data = getSelectedData();
		// Exactly one item must be selected. It is cast to ConnectionItem, so the menu must offer
		// this action only for connection items.
		if (data == null || data.length != 1) {
			return;
		}

		ExportUriDialog d = new ExportUriDialog(AppWindow.getShell(), true);
		d.setUri(((ConnectionItem) data[0]).getConnection().getUri());
		d.setConfig(appWindow.getPreferenceManager().getPreferences().getExportSettings());
		d.setTitle("Export URI");
		d.open();
	}

	public void copyItemAlias() {
		if (!AppInfo.checkFeatureAccess(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
			return;
		}
		final Object[] data = getSelectedData();
		// Only a single selection copies an alias. Multiple items, or a non-StatsNode item, leave
		// the clipboard unchanged.
		if (data == null || data.length != 1) {
			return;
		}

		final Object descriptor = data[0];
		if (descriptor instanceof StatsNode) {
			ClipboardUtil.copyToClipboard(((StatsNode) descriptor).getAlias());
		}
	}

	public void copyItemAnnotations() {
		if (!AppInfo.checkFeatureAccess(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
			return;
		}
		final Object[] data = getSelectedData();
		// Only a single selection copies annotations. Multiple items, or a non-StatsNode item,
		// leave the clipboard unchanged.
		if (data == null || data.length != 1) {
			return;
		}

		final Object descriptor = data[0];
		if (descriptor instanceof StatsNode) {
			ClipboardUtil.copyToClipboard(((StatsNode) descriptor).getAnnotations());
		}
	}

	public void copySelected() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}

		// Both helpers run for the same object. Each one ignores types it does not handle, and
		// each copy also checks its menu state's copyEnabled flag.
		final Object selectedObject = getSelectedObject();
		copyTopLevelSelection(selectedObject);
		copyChildSelection(selectedObject);
	}

	private void copyTopLevelSelection(Object selectedObject) {
		if (selectedObject instanceof ConnectionNode) {
			if (getTableMenuState().copyEnabled) {
				copyDatabaseCollections();
			}
		} else if (selectedObject instanceof CollectionItem) {
			if (getCollectionsSelectionState().copyEnabled) {
				copyCollectionGroup();
			}
		} else if (selectedObject instanceof GridFsItem) {
			if (getBucketsSelectionState().copyEnabled) {
				copyBucketGroup();
			}
		} else if (selectedObject instanceof CollectionIndex) {
			if (getViewsSelectionState().copyEnabled) {
				copyViewGroup();
			}
		}
	}

	private void copyChildSelection(Object selectedObject) {
		if (selectedObject instanceof SystemCollection) {
			if (getItemSelectionState().copyEnabled) {
				copySystemCollections();
			}
		} else if (selectedObject instanceof CollectionNode) {
			if (getCollectionMenuState().copyEnabled) {
				copyCollections();
			}
		} else if (selectedObject instanceof View) {
			if (getViewMenuState().copyEnabled) {
				copyViews();
			}
		} else if (selectedObject instanceof GridFsBucket) {
			if (getFunctionMenuState().copyEnabled) {
				copyBuckets();
			}
		} else if (selectedObject instanceof Index) {
			// For indexes, the state comes from the whole selection rather than from a per-type
			// getter.
			if (menuStateFactory.getMenuState(SelectionSet.of(getSelectedData())).copyEnabled) {
				copyIndexes();
			}
		}
	}

	public void copyDatabases() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		List selectedItems = getSelectedItems();
		// The buffer is replaced even when no ConnectionNode is selected. In that case it stays
		// empty with wholeDatabases false, and the hint dialog still opens.
		copyBuffer = new CopyBuffer();

		selectedItems.stream().filter(item -> item instanceof ConnectionNode)
				.map(node -> (ConnectionNode) node).forEach(database -> {
			// load the database's children before it is copied
			if (((ConnectionNode) database).isEmpty()) {
				// The content provider's getChildren fills an unloaded database, so the copy
				// includes its collections.
				TreeContentProvider tcp = (TreeContentProvider) getViewer().getContentProvider();
				tcp.getChildren(database);
			}

			copyBuffer.databases.add((ConnectionNode) database);
			copyBuffer.wholeDatabases = true;
		});

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Databases",
				"How to copy databases between servers:\n\nRight-click your target server, then choose \"Paste Database\".",
				MessageDialog.INFORMATION, "CopyDataBasesBetweenServers", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void copyDatabaseCollections() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		// This acts on the focused tree item, not on the whole selection.
		final Object highlighted = getFocusedObject();
		if (!(highlighted instanceof ConnectionNode)) {
			return;
		}
		final ConnectionNode database = (ConnectionNode) highlighted;

		// A restricted database returns before the buffer is replaced, so the previous copy
		// survives.
		if (database.isCopyRestricted()) {
			return;
		}
		copyBuffer = new CopyBuffer();
		copyBuffer.databases.add(database);

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void copyCollectionGroup() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object highlighted = getFocusedObject();
		if (!(highlighted instanceof CollectionItem)) {
			return;
		}
		final CollectionItem item = (CollectionItem) highlighted;

		// An unloaded or empty group returns before the buffer is replaced, so the previous copy
		// survives.
		if (!item.isLoaded()) {
			return;
		}

		if (item.getChildCount() == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();
		copyBuffer.collections = item.getItems();

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Collections",
				"How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void copyBucketGroup() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object highlighted = getFocusedObject();
		if (!(highlighted instanceof GridFsItem)) {
			return;
		}
		final GridFsItem item = (GridFsItem) highlighted;

		// An unloaded or empty bucket group returns before the buffer is replaced, so the previous
		// copy survives.
		if (!item.isLoaded()) {
			return;
		}

		if (item.getChildCount() == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();
		copyBuffer.buckets = item.getItems();

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Buckets",
				"How to copy buckets between databases:\n\nRight-click your target database, then choose \"Paste Buckets\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	public void copyViewGroup() {
		if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		final Object highlighted = getFocusedObject();
		if (!(highlighted instanceof CollectionIndex)) {
			return;
		}
		final CollectionIndex item = (CollectionIndex) highlighted;

		// An unloaded or empty CollectionIndex group returns before the buffer is replaced. Its
		// children are stored as views.
		if (!item.isLoaded()) {
			return;
		}

		if (item.getChildCount() == 0) {
			return;
		}

		copyBuffer = new CopyBuffer();
		copyBuffer.views = item.getItems();

		ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Views",
				"How to copy views between databases:\n\nRight-click your target database, then choose \"Paste Views\".",
				MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
	}

	@Deprecated
	public boolean hasCopiedCollections() {
		// This reports only the collections list, not the indexes, views, buckets or databases in
		// the buffer.
		return !copyBuffer.collections.isEmpty();
	}
}
