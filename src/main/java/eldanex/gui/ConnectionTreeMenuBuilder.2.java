package eldanex.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.datamasking.Notification;
import app.sharing.ui.ExportFeature;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.search.SearchLauncher;
import t3.eldanex.gui.intellishell.ShellOperation;
import t3.utils.AppInfo;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.Selections.CollectionStatistics;
import t3.utils.query.command.AggregateQuery;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.hosts.HostInfo;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportItemFactory;
import t3.utils.export.ui.wizard.ExportListModel;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.export.wizard.pages.ExportWizardDialog;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.selection.ExportSelectionDialog;
import t3.utils.ui.NavigationHandler;
import t3.utils.prefs.Preferences;
import t3.utils.tabs.core.T3Tab;
import t3.utils.tree.Collection;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.Function;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.Index;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.NavigatorPart;
import t3.utils.tree.ReplicaMemberItem;
import t3.utils.tree.ReplicaSetItem;
import t3.utils.tree.RoleItem;
import t3.utils.tree.ServerItem;
import t3.utils.tree.ShardItem;
import t3.utils.tree.StatsNode;
import t3.utils.tree.UserItem;
import t3.utils.tree.View;
import t3.utils.tree.aggregation.AggregationItem;

/**
 * Context menu for the app window's tree.
 */
public final class ConnectionTreeMenuBuilder extends NavigatorPart implements NavigationHandler {

    final AppWindow appWindow;

    /**
     * Returns true when the action is handled here, whether a tab opened or the user cancelled.
     * Returns false only when openInDefaultTab finds nothing it can open. System collections go to
     * their own viewer before the users and roles checks are reached.
     */
    private boolean handleSystemCollectionAction(Function fn) {
        if (fn.isSystemCollection()) {
            SystemCollections.open(appWindow, fn);
            return true;
        } else {
            if (fn.isUsersCollection() && AppInfo.isFeatureEnabled(Feature.USERS_TAB)) {
                // Results follow the button array. 0 opens the Users tab, 1 ("Open directly")
                // falls through to openInDefaultTab, and any other result ends the action without
                // opening anything.
                int actionType = ErrorDialogs.showQuestion(AppWindow.getShell(),
                        "User Management",
                        "MongoDB discourages / disallows directly manipulating 'system.users'. "
                        + "Instead, it is highly recommended to use " + AppInfo.getAppName() + "'s dedicated Users Tab to manage your users.",
                        2,
                        "system.users.direct_hotfix",
                        new String[]{"Open Users Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0,
                        2);
                if (actionType == 0) {
                    SecurityTabs.openUsers(appWindow, new DatabaseTarget(fn.getConnection(), fn.getDatabaseName(), null));
                    return true;
                } else if (actionType != 1) {
                    return true;
                }
            } else if (fn.isRolesCollection() && AppInfo.isFeatureEnabled(Feature.ROLES_TAB)) {
                int actionType = ErrorDialogs.showQuestion(AppWindow.getShell(),
                        "Role Management",
                        "MongoDB discourages / disallows directly manipulating 'system.roles'. "
                                + "Instead, it is highly recommended to use " + AppInfo.getAppName() + "'s dedicated Roles Tab to manage your roles.",
                        2,
                        "system.users.direct_hotfix",
                        new String[]{"Open Roles Tab", "Open directly", IDialogConstants.CANCEL_LABEL},
                        0,
                        2);
                if (actionType == 0) {
                    SecurityTabs.openRoles(appWindow, new DatabaseTarget(fn.getConnection(), fn.getDatabaseName(), null));
                    return true;
                } else if (actionType != 1) {
                    return true;
                }
            }

            return openInDefaultTab(fn);
        }
    }

    /**
     * The preferred tab is used only if its feature is enabled; otherwise break leads to return
     * false. The aggregation and SQL branches act on the focused tree object rather than on stats.
     * The default branch opens only collections and views.
     */
    private boolean openInDefaultTab(StatsNode stats) {
        switch (Preferences.current().getDefaultTab()) {
            case AGGREGATION_BUILDER:
                if (AppInfo.isFeatureEnabled(Feature.AGGREGATION_EDITOR)) {
                    openAggregationEditor("connectionTree");
                    return true;
                }
                break;

            case SQL:
                if (AppInfo.isFeatureEnabled(Feature.SQL_QUERY)) {
                    openSql("connectionTree");
                    return true;
                }
                break;

            case INTELLISHELL:
                if (AppInfo.isFeatureEnabled(Feature.INTELLISHELL)) {
                    openIntelliShellAt(stats);
                    return true;
                }
                break;

            default:
                if (AppInfo.isFeatureEnabled(Feature.COLLECTION_TAB)) {
                    if (stats instanceof Collection) {
                        openCollectionIn((Collection) stats, "connectionTree");
                        return true;
                    }

                    if (stats instanceof View) {
                        openView((View) stats);
                        return true;
                    }
                }
        }

        return false;
    }

    /**
     * Open a collection or view
     * tab associated with the currently selected collection in the tree.
     *
     * @param actionId The action ID.
     */
    public void openCollection(final String actionId) {
        final Object obj = getSelectedObject();
        if (obj instanceof Collection) {
            openCollectionIn((Collection) obj, actionId);
        } else if (obj instanceof View) {
            openView((View) obj);
        } else {
            ErrorDialogs.showInfo(tree.getShell(), "Open Collection",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * A null or disabled collection is ignored without a message.
     */
    private void openCollectionIn(final Collection collection, final String actionId) {
        if (collection == null || collection.isDisabled()) {
            return;
        }

        Connection conn = collection.getConnection();
        CollectionTarget t = new CollectionTarget(conn, collection.getDatabaseName(), collection.getName(), null);
        appWindow.openTargetInTab(t, actionId);
    }

    /**
     * Open the collection selected in the tree.
     */
    final void openSelectedCollection() {
        // Unlike openCollection, this uses openTarget with no action id and ignores views and
        // other selections without a message.
        final Object obj = getSelectedObject();
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            if (collection.isDisabled()) {
                return;
            }

            CollectionTarget t = new CollectionTarget(collection.getConnection(),
                    collection.getDatabaseName(), collection.getName(), null);
            appWindow.openTarget(t);
        }
    }

    /**
     * Open the selected view.
     */
    public void openSelectedView() {
        final Object obj = getSelectedObject();
        if (obj instanceof View) {
            openView((View) obj);
        }
    }

    private void openView(final View view) {
        if (view == null || view.isDisabled()) {
            return;
        }

        ViewTarget t = new ViewTarget(view.getConnection(), view.getDatabaseName());
        appWindow.openTargetInTab(t, view.getTabKey());
    }

    /**
     * Same checks as openSelectedView, but the tab opens in the background.
     */
    final void openSelectedViewInBackground() {
        Object obj = getSelectedObject();
        if (obj instanceof View) {
            View view = (View) obj;
            if (view.isDisabled()) {
                return;
            }

            ViewTarget t = new ViewTarget(view.getConnection(), view.getDatabaseName());
            appWindow.openTargetInBackground(t, view.getTabKey());
        }
    }

    /**
     * Return the {@link CollectionStatistics} associated with the
     * currently selected node in the server tree.
     *
     * <p>The selection can be a connection, a database, a collection, or index.</p>
     *
     * @return The current selection, or {@code null}.
     */
    public CollectionStatistics getSelectionInfo() {
        // Precedence is a focused collection or index first, then a database, then any other stats
        // node with only its connection set.
        CollectionStatistics info = getSelectedItemInfo();
        if (info != null) {
            return info;
        }

        Pair<Connection, String> pair = getSelectedDatabaseNamePair();
        if (pair != null) {
            return new CollectionStatistics(pair.getFirst(), pair.getSecond(), null);
        }

        Object selectedObject = getFocusedObject();
        if (selectedObject instanceof StatsNode) {
            StatsNode node = (StatsNode) selectedObject;
            return new CollectionStatistics(node.getConnection(), null, null);
        }

        return null;
    }

    /**
     * Only the first connection met among the selected items is returned, paired with every
     * namespace selected under it; items on other connections are dropped. For example, a.x and
     * b.y on connection A plus c.z on connection B yield (A, [(a,x), (b,y)]). Returns null when no
     * selected item maps to a namespace.
     */
    public Pair<Connection, List<Pair<String, String>>> getSelectedConnectionGroups() {
        List<CollectionStatistics> infos = getAllItemInfos();
        Map<Connection, List<CollectionStatistics>> infosByConnection = infos.stream()
                .collect(Collectors.groupingBy(ds -> ds.connection));

        return infos.stream().map(ds -> ds.connection)
            .distinct()
            .findFirst().map(c -> {
                List<Pair<String, String>> namespaces = infosByConnection.get(c).stream()
                    .map(ds -> new Pair<>(ds.databaseName, ds.collectionName))
                    .collect(Collectors.toList());
                return new Pair<>(c, namespaces);
            }).orElse(null);
    }

    private CollectionStatistics getSelectedItemInfo() {
        Object obj = getFocusedObject();
        return toSelectionInfo(obj, false, true);
    }

    private List<CollectionStatistics> getAllItemInfos() {
        final Object[] objs = getSelectedData();
        final List<CollectionStatistics> res = new ArrayList<>();
        for (final Object obj : objs) {
            CollectionStatistics s = toSelectionInfo(obj, true, false);
            if (s != null) {
                res.add(s);
            }
        }
        return res;
    }

    /**
     * multiple admits views, which multi-selection needs; singleSelectOnly admits top-level
     * collections, which are otherwise excluded. An index maps to its own collection. Anything
     * else gives null.
     */
    private CollectionStatistics toSelectionInfo(final Object obj, final boolean multiple, final boolean singleSelectOnly) {
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;

            if (!collection.isTopLevel() || singleSelectOnly) {
                return new CollectionStatistics(collection.getConnection(), collection.getDatabaseName(), collection.getName());
            }
        } else if (multiple && obj instanceof View) {
            return new CollectionStatistics(((NamespaceItem) obj).getConnection(),
                    ((NamespaceItem) obj).getDatabaseName(), ((NamespaceItem) obj).getName());
        } else if (obj instanceof Index) {
            return new CollectionStatistics(((Index) obj).getConnection(),
                    ((Index) obj).getDatabaseName(), ((Index) obj).getCollectionName());
        }

        return null;
    }

    private CollectionStatistics getSelectedViewInfo() {
        Object obj = getFocusedObject();
        if (obj instanceof View) {
            return new CollectionStatistics(((View) obj).getConnection(), ((View) obj).getDatabaseName(), ((View) obj).getName());
        }

        return null;
    }

    /**
     * Resolves a database from a database node or a container's database node. The string in the
     * pair is the database name.
     */
    private Pair<Connection, String> getSelectedDatabaseNamePair() {
        final Object obj = getFocusedObject();
        final ConnectionNode node;

        if (obj instanceof ConnectionNode) {
            node = (ConnectionNode) obj;
        } else if (obj instanceof ContainerItem) {
            node = ((ContainerItem) obj).getDatabaseNode();
        } else {
            node = null;
        }

        if (node != null) {
            return new Pair<>(node.getConnection(), node.getName());
        }

        return null;
    }

    public void refreshAppWindow() {
        appWindow.refresh();
    }

    /**
     * A replica member or replica set anywhere in the selection aborts the whole export, and so
     * does any item whose connection is not registered. Either way nothing is exported. Items the
     * factory cannot map are skipped, and if none remain the export wizard opens instead.
     */
    public void exportSelected() {
        List<ExportItem> exportItems = new ArrayList<>();
        for (TreeItem item : getSelectedItems()) {
            if (item.getData() instanceof ReplicaMemberItem
                    || item.getData() instanceof ReplicaSetItem) {
                ErrorDialogs.showError(this.getParent().getShell(), "Invalid export source",
                        "Exporting replica set members is not possible.\n\n"
                                + "Please export the entire replica set instead. ");
                return;
            }

            if (ConnectionRegistry.getInstance().findById(toNode(item.getData()).getId()) == null) {
                ErrorDialogs.showError(this.getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return;
            }

            ExportItem exportItem = ExportItemFactory.create(item.getData());
            if (exportItem != null) {
                exportItems.add(exportItem);
            }
        }

        if (exportItems.isEmpty()) {
            openExportWizard();
        } else {
            runExport(exportItems);
        }
    }

    private void openExportWizard() {
        final ExportWizardModel model = new ExportWizardModel();
        ExportWizardDialog wizard = new ExportWizardDialog(AppWindow.getShell(), model, Set.of(ExportFeature.EXPORT));
        int result = wizard.open();
        // JFace returns 0 for OK and 1 for Cancel. Any other code posts the wizard's notification.
        if (result == 0) {
            List<ExportItem> exportItems = model.getExportItems();
            ExportFormat format = model.getExportFormat();
            TaskRunner.run(new ExportTask(appWindow, exportItems, format, "T3WizardDialog", appWindow.getWorkspace().getActiveTab()));
        } else if (result != 1) {
            NotificationCenter.getInstance().post((Notification) wizard.getNotification());
        }
    }

    private void runExport(List<ExportItem> exportItems) {
        // With this flag the selection dialog is skipped and the format is always MONGODUMP.
        if (FeatureFlags.ROBO.isEnabled()) {
            TaskRunner.run(new ExportTask(appWindow, exportItems, ExportFormat.MONGODUMP, "OpenConnectionsTree", appWindow.getWorkspace().getActiveTab()));
        } else {
            ExportListModel selectionModel = new ExportListModel(exportItems);
            ExportSelectionDialog dialog = new ExportSelectionDialog(AppWindow.getShell(), selectionModel);
            int code = dialog.open();
            if (code == IDialogConstants.OK_ID) {
                TaskRunner.run(new ExportTask(appWindow, exportItems, selectionModel.getExportFormat(), "OpenConnectionsTree", appWindow.getWorkspace().getActiveTab()));
            }
        }
    }

    /**
     * Returns null after showing an error if any selected connection is not registered. Callers
     * must tell null apart from an empty list, which means nothing exportable was selected.
     * Replica items are not rejected here, unlike in exportSelected.
     */
    public List<ExportItem> collectExportItems() {
        List<ExportItem> exportItems = new ArrayList<>();
        for (TreeItem item : getSelectedItems()) {
            if (ConnectionRegistry.getInstance().findById(toNode(item.getData()).getId()) == null) {
                ErrorDialogs.showError(this.getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return null;
            }

            ExportItem exportItem = ExportItemFactory.create(item.getData());
            if (exportItem != null) {
                exportItems.add(exportItem);
            }
        }
        return exportItems;
    }

    /**
     * Creates and stores an empty list on first use. Later calls return that same instance, so
     * callers can append to it in place.
     */
    private List getOrCreateList(String key, final HashMap map) {
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList(0);
            map.put(key, list);
        }
        return list;
    }

    /**
     * The node and its collections and views must be loaded, or the method throws with a message
     * asking the user to refresh or expand the database first. On success the map entry for the
     * database name holds collection, view, bucket and function names, in that order.
     */
    private void fillDatabaseCollections(final ConnectionNode node, final HashMap map) throws IllegalStateException {
        if (!node.isLoaded() || !node.areCollectionsLoaded()
                || !node.areViewsLoaded() || !node.areViewsLoaded()) {
            throw new IllegalStateException("Please refresh or expand database '"
                    + node.getName()
                    + "' @ "
                    + node.getServerAddress()
                    + " first\n"
                    + "in order to read in the database's collections.");
        }

        // The entry is rebuilt from scratch, so names from an earlier fill are not kept.
        map.remove(node.getName());
        List dbs = new ArrayList(0);
        map.put(node.getName(), dbs);
        for (final Collection collection : ((List<Collection>) node.getCollections().getList())) {
            dbs.add(collection.getName());
        }

        for (final View view : ((List<View>) node.getViews().getList())) {
            dbs.add(view.getName());
        }

        for (final GridFsBucket bucket : ((List<GridFsBucket>) node.getBuckets().getList())) {
            dbs.add(bucket.getName());
        }

        for (final Function function : ((List<Function>) node.getFunctions().getList())) {
            dbs.add(function.getName());
        }
    }

    public void openSelected() {
        Object obj = getSelectedObject();
        if (obj == null) {
            return;
        }

        openStatisticsFor(obj);
    }

    /**
     * Collections open statistics only when canShowStats allows it. Buckets open unless disabled.
     * Other types are ignored.
     */
    private void openStatisticsFor(final Object obj) {
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            if (collection.isDisabled()) {
                return;
            }

            Connection conn = collection.getConnection();
            if (collection.canShowStats()) {
                appWindow.getCollectionOpener().openStatistics(conn, collection.getDatabaseName(), collection.getCollectionLabel());
            }
        } else if (obj instanceof GridFsBucket) {
            GridFsBucket bucket = (GridFsBucket) obj;
            if (bucket.isDisabled()) {
                return;
            }

            appWindow.getCollectionOpener().openStatistics(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
        }
    }

    /**
     * Open the aggregation editor for the collection or view focused in the tree.
     */
    public void openAggregationEditor(final String actionId) {
        final Object obj = getFocusedObject();

        // Collections and views are both handled as NamespaceItem below.
        if (!(obj instanceof Collection) && !(obj instanceof View)) {
            ErrorDialogs.showInfo(tree.getShell(), "Aggregation Editor",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        NamespaceItem item = (NamespaceItem) obj;
        if (item.isDisabled()) {
            return;
        }

        Connection conn = item.getConnection();
        CollectionTarget target = new CollectionTarget(conn, item.getDatabaseName(), item.getName(), null);
        appWindow.openInTab(appWindow.getWorkspace().getActiveTab(), target, true, actionId);
    }

    /**
     * Only root items are scanned, so the list holds the connections of top-level server nodes, in
     * tree order.
     */
    public List<Connection> getServerConnections() {
        TreeItem[] items = getTree().getItems();
        List<Connection> ret = new ArrayList<>();

        for (TreeItem ti : items) {
            Object d = ti.getData();
            if (d instanceof ServerItem) {
                ret.add(((ServerItem) d).getConnection());
            }
        }

        return ret;
    }

    /**
     * Only root tree items are scanned. The first server whose config id equals id wins, and null
     * means none matched.
     */
    public Connection findConnectionById(java.util.UUID id) {
        TreeItem[] items = getTree().getItems();
        List<Connection> ret = new ArrayList<>();

        for (TreeItem ti : items) {
            Object d = ti.getData();
            if (d instanceof ServerItem) {
                ServerItem c = (ServerItem) d;
                if (Objects.equals(c.getConnection().getConfig().getId(), id)) {
                    return c.getConnection();
                }
            }
        }
        return null;
    }

    public void copyQueryToAggregation(AggregateQuery query, String actionId) {
        AggregationEditor editor = appWindow.openAggregationEditor(appWindow.getWorkspace().getActiveTab(),
                new CollectionTarget(query.getConnection(), query.getDatabaseName(), query.getCollectionName(), null),
                actionId);
        if (editor == null) {
            return;
        }

        // Load failures are logged and swallowed, and the editor stays open.
        try {
            editor.loadQuery(null, query);
        } catch (Exception e) {
            Logger.error(e, "Cannot copy query to Aggregation Editor: ");
        }
    }

    /**
     * Open the Map/Reduce tab for the currently selected database.
     */
    public void openMapReduce() {
        // collectionName stays null for database and aggregation selections, so the target covers
        // the whole database.
        final Object obj = getSelectedObject();

        final ConnectionNode node;
        String collectionName = null;
        CollectionTarget target = null;
        if (obj instanceof ConnectionNode) {
            node = (ConnectionNode) obj;
        } else if (obj instanceof AggregationItem) {
            node = ((AggregationItem) obj).getDatabaseNode();
        } else if (obj instanceof Collection) {
            collectionName = ((Collection) obj).getName();
            node = ((Collection) obj).getDatabaseNode();
        } else {
            ErrorDialogs.showInfo(tree.getShell(), "Map-Reduce Tab",
                    "Please select a database or collection in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        target = new CollectionTarget(node.getConnection(), node.getName(), collectionName, null);
        appWindow.openMapReduce(appWindow.getWorkspace().getActiveTab(), target, MapReduceOptions.getDefaults());
    }

    /**
     * Only an empty selection shows the hint. Other non-stats selections end quietly in
     * openIntelliShellFor.
     */
    public void openIntelliShell(T3Tab targetTab, String actionId) {
        Object node = getSelectedObject();
        if (node == null) {
            ErrorDialogs.showInfo(tree.getShell(), "IntelliShell",
                    "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        openIntelliShellFor(node, targetTab, actionId);
    }

    private void openIntelliShellFor(Object node, T3Tab targetTab, String actionId) {
        // Selections that are not stats nodes are ignored silently, without an info dialog.
        if (!(node instanceof StatsNode)) {
            return;
        }

        StatsNode item = (StatsNode) node;

        // Defaults are no database, no operation and an empty object name. Only collection, view,
        // user and role selections set an operation.
        String db = null;
        HostInfo host = null;
        String objectName = "";
        ShellOperation operation = null;

        Connection conn = item.getConnection();
        if (item instanceof Collection) {
            db = ((Collection) item).getDatabaseName();
            operation = ShellOperation.COLLECTION_FIND;
            objectName = item.getName();
        } else if (item instanceof View) {
            db = ((View) item).getDatabaseName();
            operation = ShellOperation.COLLECTION_FIND;
            objectName = item.getName();
        } else if (item instanceof ConnectionNode) {
            db = item.getName();
        } else if (item instanceof ServerItem) {
            final ServerItem server = (ServerItem) item;
            // Prefers a database named "test", else the first listed. db stays null when the
            // server lists no databases.
            if (server.findDatabase("test") != null) {
                db = "test";
            } else {
                List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    db = ((ConnectionNode) dbs.get(0)).getName();
                }
            }
        } else if (item instanceof ReplicaMemberItem) {
            host = ((ReplicaMemberItem) item).getHostInfo();

            Logger.debug("Opening IntelliShell to replica member {0}", host);

            // the replica member's server node sits two levels up in the tree
            final ServerItem server = (ServerItem) item.getParentNode().getParentNode();

            // Same database choice as for a server node. The cast above assumes the grandparent is
            // a ServerItem and throws otherwise.
            if (server.findDatabase("test") != null) {
                db = "test";
            } else {
                List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    db = ((ConnectionNode) dbs.get(0)).getName();
                }
            }
        } else if (item instanceof AggregationItem) {
            db = ((AggregationItem) item).getDatabaseName();
        } else if (item instanceof Index) {
            Index index = (Index) item;
            if (index.getDatabaseNode() != null) {
                db = index.getDatabaseNode().getName();
            }
        } else if (item instanceof GridFsBucket) {
            GridFsBucket bucket = (GridFsBucket) item;
            db = bucket.getDatabaseName();
        } else if (item instanceof ShardItem) {
            ShardItem shardItem = (ShardItem) item;
            db = shardItem.getDatabaseName();
        } else if (item instanceof UserItem) {
            UserItem userItem = (UserItem) item;
            db = userItem.getDatabaseName();
            operation = ShellOperation.GET_USER;
            objectName = item.getName();
        } else if (item instanceof RoleItem) {
            RoleItem roleItem = (RoleItem) item;
            db = roleItem.getDatabaseName();
            operation = ShellOperation.GET_ROLE;
            objectName = item.getName();
        }

        appWindow.openShellRequest(targetTab, ShellRequest.forConnection(conn, db)
                        .withOperation(operation, objectName)
                        .withHost(host)
                        .withColor(item::getColor),
                actionId);
    }

    private void openIntelliShellAt(Object node) {
        openIntelliShellFor(node, appWindow.getWorkspace().getActiveTab(), "connectionTree");
    }

    public void openSqlTab(T3Tab tab, String actionId) {
        Object obj = getFocusedObject();
        // A disabled collection or view does nothing and shows no message.
        if (obj instanceof Collection || obj instanceof View) {
            NamespaceItem item = (NamespaceItem) obj;
            if (item.isDisabled()) {
                return;
            }

            appWindow.openSqlRequest(tab, new CollectionTarget(item.getConnection(),
                    item.getDatabaseName(), item.getName(), null), actionId);
        } else if (obj instanceof AggregationItem) {
            AggregationItem item = (AggregationItem) obj;
            appWindow.openSqlRequest(tab, new CollectionTarget(item.getConnection(),
                        item.getDatabaseName(), null, null), actionId);
        } else if (obj instanceof ConnectionNode) {
            // only database selected
            ConnectionNode database = (ConnectionNode) obj;
            appWindow.openSqlRequest(tab, new CollectionTarget(database.getConnection(),
                        database.getName(), null, null), actionId);
        } else {
            ErrorDialogs.showInfo(tree.getShell(),
                    "SQL Tab", "Please select a database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    public void openSql(String actionId) {
        openSqlTab(appWindow.getWorkspace().getActiveTab(), actionId);
    }

    public void openSearch() {
        openSearchIn(appWindow.getWorkspace().getActiveTab());
    }

    public void openSearchIn(T3Tab tab) {
        Object obj = getFocusedObject();
        // Branches are tested in order, so an object matching several types takes the first
        // matching branch.
        if (obj instanceof ServerItem) {
            SearchLauncher.launch(tab, ((ServerItem) obj).getConnection(), null, null);
        } else if (obj instanceof AggregationItem) {
            SearchLauncher.launch(tab, ((AggregationItem) obj).getConnection(),
                    ((AggregationItem) obj).getDatabaseName(), null);
        } else if (obj instanceof ConnectionNode) {
            SearchLauncher.launch(tab, ((ConnectionNode) obj).getConnection(),
                    ((ConnectionNode) obj).getName(), null);
        } else if (obj instanceof Collection) {
            SearchLauncher.launch(tab, ((Collection) obj).getConnection(),
                    ((Collection) obj).getDatabaseName(), ((Collection) obj).getName());
        } else {
            ErrorDialogs.showInfo(tree.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }
}
