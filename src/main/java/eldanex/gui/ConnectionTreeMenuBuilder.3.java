package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Builds the connection tree's context menus. Each node kind has a get...MenuState method that
 * turns the current selection into a MenuState of show/can flags, and a build...Menu method that
 * adds items for the flags that are set.
 */
public final class ConnectionTreeMenuBuilder extends t3.utils.tree.NavigatorPart implements t3.utils.ui.NavigationHandler {

    /** Parent application window. */
    final AppWindow appWindow;

    private final SelectionChecker menuStateFactory = new SelectionChecker();

    /**
     * Paste flags are computed from what this buffer holds at the moment the menu state is built.
     */
    private CopyBuffer copyBuffer = new CopyBuffer();

    /**
     * The connection refresh is started first. The window is then refreshed whether or not
     * anything is selected.
     */
    public void refreshWindow() {
        appWindow.getConnectionRefresher().refreshAll(new RefreshCallback());
        if (t3.utils.ArrayChecks.isEmpty(getSelectedData())) {
            WindowRefresher.refresh(appWindow);
            return;
        }
        WindowRefresher.refresh(appWindow);
    }

    /**
     * True only when the selection is non-empty, every entry is a TreeNode, all share one
     * Connection instance and none is an InfoNode. Connections are compared by reference, so two
     * equal but distinct Connection objects count as different.
     */
    private boolean isSameConnectionSelection() {

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return false;
        }

        t3.utils.connman.Connection lastConnection = null;

        for (Object sel : selections) {
            if (!(sel instanceof t3.utils.tree.TreeNode)) {
                return false;
            }

            t3.utils.tree.TreeNode stats = (t3.utils.tree.TreeNode) sel;

            // The first node fixes the connection that every later node is compared with.
            if (lastConnection == null) {
                lastConnection = stats.getConnection();
            }

            if (lastConnection != stats.getConnection()) {
                return false;
            }

            if (stats instanceof t3.utils.tree.InfoNode) {
                return false;
            }
            // The first MemberNode ends the loop, so its excluded state alone decides the result.
            // Nodes after it are not examined.
            if (stats instanceof t3.utils.tree.MemberNode) {
                return !((t3.utils.tree.MemberNode) stats).isExcluded();
            }
        }

        return true;
    }

    /**
     * Dispatches on the type of the single selected object, while most branches then look at the
     * whole selected data. The instanceof checks run in order, so a node type that also matches an
     * earlier branch gets that branch's state. An unmatched or null object yields a fresh
     * MenuState with no flags set.
     */
    public MenuState getMenuState() {
        MenuState s = new MenuState();

        Object o = getSelectedObject();
        // This is the tree's Connection node type, not t3.utils.connman.Connection.
        if (o instanceof t3.utils.tree.Connection) {
            return getConnectionItemState();
        } else if (o instanceof t3.utils.tree.ConnectionNode) {
            return getTableMenuState();
        } else if (o instanceof t3.utils.tree.folders.CollectionListFolder) {
            return getCollectionListState();
        } else if (o instanceof t3.utils.tree.ItemNode) {
            return getItemSelectionState();
        } else if (o instanceof t3.utils.tree.folders.CollectionsFolder) {
            return getCollectionsSelectionState();
        } else if (o instanceof t3.utils.tree.CollectionNode) {
            return getCollectionMenuState();
        } else if (o instanceof t3.utils.tree.InfoNode) {
            return menuStateFactory.infoNodeState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.BucketsFolder) {
            return getBucketsSelectionState();
        } else if (o instanceof t3.utils.tree.FunctionNode) {
            return getFunctionMenuState();
        } else if (o instanceof t3.utils.tree.folders.ViewsFolder) {
            return getViewsSelectionState();
        } else if (o instanceof t3.utils.tree.ViewNode) {
            return getViewMenuState();
        } else if (o instanceof t3.utils.tree.UserNode) {
            return menuStateFactory.userState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.UsersFolder) {
            return menuStateFactory.usersFolderState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.RoleNode) {
            return menuStateFactory.roleState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.RolesFolder) {
            return menuStateFactory.rolesFolderState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.IndexNode) {
            return menuStateFactory.indexState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.IndexesFolder) {
            return menuStateFactory.indexesFolderState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.FileNode) {
            return menuStateFactory.fileState(SelectionSet.of(getSelectedData()));
        }

        return s;
    }

    /**
     * Menu state for database-level nodes (ConnectionNode). Returns an untouched state for an
     * empty selection, for a selection containing an InfoNode, or when no ConnectionNode is
     * selected.
     */
    public MenuState getTableMenuState() {
        MenuState s = new MenuState();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        List tableNodes;
        boolean allTables;
        boolean allConnected;
        t3.utils.connman.Connection conn;

        conn = findConnection(selections);
        allConnected = menuStateFactory.areConnected(selections);

        // This may already have set s.readOnly before it returns null, and that state is then
        // returned as is.
        TableSelection selection = collectTableSelection(selections, s);
        if (selection == null) {
            return s;
        }

        tableNodes = selection.tables();
        allTables = selection.allTables();

        if (tableNodes.isEmpty()) {
            return s;
        }

        boolean mongoDB = conn.isSharded() || conn.isReplicaSet();
        boolean notReplicaSelection = !eldanex.gui.SelectionChecks.containsReplicaNodes(tableNodes);
        boolean notSystemSelection =
            !eldanex.gui.SelectionChecks.containsSystemNodes(tableNodes);
        // Single-database actions need all nodes connected, every node a ConnectionNode and
        // exactly one selected. With two databases selected, singleOnly is false and every item
        // gated on it is hidden.
        boolean singleOnly =
            allConnected && allTables && tableNodes.size() == 1;

        s.showIntelliShell = singleOnly;
        s.showSqlQuery = singleOnly;
        s.showSchema = singleOnly;

        ActionFlags actionFlags = new ActionFlags(
            singleOnly, allTables, allConnected, notReplicaSelection, notSystemSelection, conn);
        setConnectionFlags(s, actionFlags);
        setCollectionFlags(s, actionFlags);
        // Export is allowed for several databases, but only when they sit on one connection and
        // none is a replica node.
        s.showExport = notReplicaSelection && isSameConnectionSelection();
        setTableFlags(s, actionFlags);
        s.showServerStatus = singleOnly;
        s.showQueryProfiler = singleOnly;
        s.showStats = singleOnly;
        s.showCurrentOps = singleOnly;
        s.showRefresh = singleOnly;
        s.showCompare = singleOnly;
        s.showDatabaseTools = singleOnly;

        s.multipleSelected = tableNodes.size() > 1;
        s.singleSelected = allTables && (tableNodes.size() == 1);

        return s;
    }

    /**
     * Collects ConnectionNodes and marks s.readOnly if any of them is read-only. Any InfoNode
     * aborts with null. Any other node type keeps the scan going but clears allTables.
     */
    private TableSelection collectTableSelection(Object[] selections, MenuState s) {

        ArrayList tableNodes = new ArrayList();
        boolean allTables = true;

        for (Object sel : selections) {
            if (sel instanceof t3.utils.tree.ConnectionNode) {
                t3.utils.tree.ConnectionNode ct = (t3.utils.tree.ConnectionNode) sel;

                tableNodes.add(ct);
                if (ct.isReadOnly()) {
                    s.readOnly = true;
                }
            } else if (sel instanceof t3.utils.tree.InfoNode) {
                return null;
            } else {
                allTables = false;
            }
        }

        return new TableSelection(tableNodes, allTables);
    }

    private void setConnectionFlags(MenuState s, ActionFlags actionFlags) {
        boolean allConnections = actionFlags.allConnections();
        boolean allTables = actionFlags.allTables();
        boolean allConnected = actionFlags.allConnected();
        s.showCut = allConnected && allConnections;
        s.showCopyName = allConnected && allTables;
        s.showCopy = allConnected && allTables;
    }

    /**
     * Paste at database level needs a non-empty buffer with no views in it and not in move mode.
     */
    private void setCollectionFlags(MenuState s, ActionFlags actionFlags) {
        boolean notSystemSelection = actionFlags.notSystemSelection();
        boolean allConnections = actionFlags.allConnections();
        s.canPaste = notSystemSelection && allConnections && !copyBuffer.isEmpty()
            && copyBuffer.views.isEmpty() && !copyBuffer.moveMode;
    }

    private void setTableFlags(MenuState s, ActionFlags actionFlags) {
        boolean notSystemSelection = actionFlags.notSystemSelection();
        boolean allConnections = actionFlags.allConnections();
        boolean canPaste = actionFlags.canPaste();
        boolean allTables = actionFlags.allTables();
        t3.utils.connman.Connection conn = actionFlags.connection();
        s.showImport = notSystemSelection && allConnections;
        s.canRemove = notSystemSelection && canPaste && allTables;
        s.showAddCollection = notSystemSelection && allConnections;
        // Reads s.showAddCollection assigned on the previous line, so the two assignments must
        // keep this order. Adding a view also needs a server of at least version 3.3.
        s.showAddView = notSystemSelection && s.showAddCollection
            && conn.isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 3));
        s.showManageRoles = s.showManageUsers = notSystemSelection && allConnections;
        s.showDatabaseAdmin = notSystemSelection && allConnections;
    }

    /**
     * The order of these calls is the order of the groups in the menu.
     */
    private void buildTableMenu(Menu menu) {

        MenuState s = getTableMenuState();

        addPrimaryItems(menu, s);
        addDataItems(menu, s);
        addTableItems(menu, s);
        addManageItems(menu, s);
        addAdvancedItems(menu, s);
        
        if (s.showDatabaseTools) {
            addDatabaseToolsItem(menu);
        }
    }

    private void addPrimaryItems(Menu menu, MenuState state) {
        if (state.showIntelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (state.showSqlQuery) {
            addSqlQueryItem(menu);
        }
        if (state.showSchema) {
            addSchemaItem(menu);
        }
        // The separator is added only if at least one of the three items above was added, so no
        // empty group is left.
        if (state.showIntelliShell || state.showSqlQuery || state.showSchema) {
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    private void addDataItems(Menu menu, MenuState state) {
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
        }
        if (state.showCut) {
            addCutDatabaseItem(menu, state);
        }
        if (state.showCopy) {
            addCopyItem(menu, state);
        }
        if (state.canPaste) {
            addPasteItem(menu);
        }
        if (state.showExport) {
            addExportItem(menu, "&Export Collections...");
        }
        if (state.showImport) {
            addImportItem(menu, "&Import Collections...", !state.readOnly);
        }
    }

    private void addTableItems(Menu menu, MenuState state) {
        addItemActions(menu, state, true, false);
        if (state.singleSelected) {
            addSingleItemActions(menu, state, true, false);
        }
        if (state.canRemove) {
            eldanex.gui.MenuSeparators.add(menu);
            addDatabaseRemoveItems(menu, state);
        }
        // The add items are fenced by separators on both sides. The read-only state of the
        // selection is passed to each adder.
        if (state.showAddCollection) {
            eldanex.gui.MenuSeparators.add(menu);
            addCollectionItem(menu, "Add &Collection...", !state.readOnly);
            if (state.showAddView) {
                addViewItem(menu, "Add &View...", !state.readOnly);
            }
            addBucketItem(menu, !state.readOnly);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    private void addManageItems(Menu menu, MenuState state) {
        if (state.showManageUsers) {
            addManageUsersItem(menu);
        }
        if (state.showManageRoles) {
            addManageRolesItem(menu, "Ma&nage Roles", !state.readOnly);
        }
        if (state.showDatabaseAdmin) {
            addDatabaseAdminItem(menu, !state.readOnly);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    private void addAdvancedItems(Menu menu, MenuState state) {
        if (state.showServerStatus) {
            addServerStatusItem(menu, !state.readOnly);
        }
        if (state.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> t3.utils.analytics.UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        }
        if (state.showStats) {
            addDatabaseStatsItem(menu, !state.readOnly);
        }
        if (state.showCurrentOps) {
            addCurrentOpsItem(menu, !state.readOnly);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (state.showCompare) {
            addCompareItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    /**
     * The connection is taken from the last TreeNode in the selection. Without any TreeNode the
     * state stays empty.
     */
    public MenuState getConnectionMenuState() {
        MenuState s = new MenuState();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        t3.utils.connman.Connection conn = null;
        for (Object sel : selections) {
            if (sel instanceof t3.utils.tree.TreeNode) {
                conn = ((t3.utils.tree.TreeNode) sel).getConnection();
            }
        }

        if (conn == null) {
            return s;
        }

        s.showAddIndex = selections.length == 1;
        // s is new here, so multipleSelected still holds whatever MenuState starts with.
        s.canPaste = !s.multipleSelected && copyBuffer.containsCollections();
        s.showProperties = selections.length == 1;

        return s;
    }

    /**
     * Menu state for collection nodes. allSingleConn means every node is connected and all share
     * one connection. Several flags use it instead of allConnected.
     */
    public MenuState getCollectionMenuState() {
        MenuState s = new MenuState();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        List views;
        boolean allViews;
        boolean allConnected;
        boolean allSingleConn;
        t3.utils.connman.Connection conn = findConnection(selections);
        allConnected = menuStateFactory.areConnected(selections);
        allSingleConn = allConnected && menuStateFactory.shareConnection(selections);

        ViewSelection selection = collectViewSelection(selections);
        if (selection == null) {
            return s;
        }

        views = selection.views();
        allViews = selection.allViews();

        if (views.isEmpty()) {
            return s;
        }

        // Guarantees a non-null conn for the version check in setViewExportFlags.
        if (conn == null) {
            return s;
        }

        boolean notReplicaSelection = !SelectionChecks.containsReplicaNodes(views);
        boolean notSystemSelection =
            !SelectionChecks.containsSystemNodes(views);
        ViewSelectionFlags selectionFlags = new ViewSelectionFlags(
            allConnected, allSingleConn, allViews, views,
            notReplicaSelection, notSystemSelection, conn);
        applyViewFlags(s, selectionFlags);
        // Must run after applyViewFlags, because the paste flag reads s.multipleSelected set
        // there.
        setViewOpenFlag(s, allViews, notSystemSelection);
        return s;
    }

    /**
     * Returns the connection of the last TreeNode in the array, or null when there is none.
     */
    private t3.utils.connman.Connection findConnection(Object[] selections) {
        t3.utils.connman.Connection conn = null;
        for (Object sel : selections) {
            if (sel instanceof t3.utils.tree.TreeNode) {
                conn = ((t3.utils.tree.TreeNode) sel).getConnection();
            }
        }
        return conn;
    }

    /**
     * Only CollectionNodes are collected. ItemNodes and any other type clear allViews, and any
     * InfoNode returns null so the caller shows an empty menu.
     */
    private ViewSelection collectViewSelection(Object[] selections) {
        ArrayList views = new ArrayList();
        boolean allViews = true;

        for (Object sel : selections) {

            if (sel instanceof t3.utils.tree.ItemNode) {
                allViews = false;
            } else if (sel instanceof t3.utils.tree.CollectionNode) {
                views.add((t3.utils.tree.CollectionNode) sel);
            } else if (sel instanceof t3.utils.tree.InfoNode) {
                return null;
            } else {
                allViews = false;
            }
        }

        return new ViewSelection(views, allViews);
    }

    private void applyViewFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        setViewBasicFlags(s, selectionFlags);
        setViewImportFlags(s, selectionFlags);
        setViewExportFlags(s, selectionFlags);
        setSharedFlags(s, selectionFlags.allSingleConn(), selectionFlags.allViews(), selectionFlags.views());
        s.multipleSelected = selectionFlags.views().size() > 1;
        s.showCodeGeneration = selectionFlags.allViews() && selectionFlags.allSingleConn();
        s.singleSelected = selectionFlags.allViews() && selectionFlags.views().size() == 1;
    }

    private void setViewBasicFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        boolean allSingleConn = selectionFlags.allSingleConn();
        boolean allViews = selectionFlags.allViews();
        List views = selectionFlags.views();
        boolean notSystemSelection = selectionFlags.notSystemSelection();
        s.showIntelliShell = allSingleConn && allViews && views.size() == 1;
        s.showOpen = allSingleConn && allViews && views.size() == 1;
        s.showSqlQuery = s.showOpen;
        s.showAggregationEditor = s.showOpen;
        s.showQueryBuilder = s.showOpen;
        s.showSchema = s.showOpen;
        s.showRename = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        s.showDuplicate = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        // The cast to CollectionNode is only reached when showOpen holds, which requires allViews
        // and exactly one entry. views holds only CollectionNodes, so get(0) exists and the cast
        // succeeds.
        s.showAlternateView = s.showOpen && ((t3.utils.tree.CollectionNode) views.get(0)).hasAlternateView();
    }

    private void setViewImportFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        boolean allSingleConn = selectionFlags.allSingleConn();
        boolean allConnections = selectionFlags.allConnections();
        boolean allViews = selectionFlags.allViews();
        List views = selectionFlags.views();
        boolean allConnected = selectionFlags.allConnected();
        boolean notSystemSelection = selectionFlags.notSystemSelection();
        s.showCut = allConnected && allConnections && allViews;
        s.showCopy = allConnected && allViews;
        // Unlike cut and copy, export also needs the whole selection to be on one connection, as
        // checked by isSameConnectionSelection.
        s.showExport = allConnected && isSameConnectionSelection();
        s.showImport = notSystemSelection && allSingleConn && allViews && views.size() == 1;
    }

    private void setViewExportFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        boolean allSingleConn = selectionFlags.allSingleConn();
        boolean allViews = selectionFlags.allViews();
        List views = selectionFlags.views();
        boolean notSystemSelection = selectionFlags.notSystemSelection();
        t3.utils.connman.Connection conn = selectionFlags.connection();
        // Remove and clear share one condition and may cover several collections on a single
        // connection.
        s.canRemove = s.showClear = notSystemSelection && allSingleConn && allViews;
        s.showAddIndex = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        // supportsValidator is only called once the size check has passed, so views.get(0) exists.
        s.showValidator = notSystemSelection && allSingleConn && allViews && views.size() == 1 && ((t3.utils.tree.CollectionNode) views.get(0)).supportsValidator();
        s.showAddView = notSystemSelection && allSingleConn && allViews && views.size() == 1
            && conn.isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 3));
    }

    private void setSharedFlags(MenuState s, boolean allSingleConn, boolean allViews, List views) {
        s.showStats = allSingleConn && allViews && views.size() == 1;
        s.showQueryProfiler = allSingleConn && allViews && views.size() == 1;
        s.showCurrentOps = allSingleConn && allViews && views.size() == 1;
        s.showRefresh = allSingleConn && allViews && views.size() == 1;
        // Compare is the one shared action that also applies when several collections are
        // selected.
        s.showCompare = allSingleConn && allViews;
        s.showTasks = allSingleConn && allViews && views.size() == 1;
        s.showHistory = allSingleConn && allViews && views.size() == 1;
        s.showProperties = allSingleConn && allViews && views.size() == 1;
        s.showStats = allSingleConn && allViews && views.size() == 1;
        s.showRefresh = allSingleConn && allViews && views.size() == 1;
    }

    // Paste is offered only when the copy buffer holds documents or collections and nothing else
    private void setViewOpenFlag(MenuState s, boolean allViews, boolean notSystemSelection) {
        boolean pasteOnlyCollections = !copyBuffer.containsDatabases() && !copyBuffer.containsIndexes()
            && !copyBuffer.containsUsers() && !copyBuffer.containsFunctions()
            && (copyBuffer.containsDocuments() || copyBuffer.containsCollections());
        s.canPaste = notSystemSelection && !s.multipleSelected && allViews && pasteOnlyCollections;
    }

    private void buildCollectionMenu(Menu menu) {

        MenuState s = getCollectionMenuState();

        addCollectionOpenItems(menu, s);
        addCollectionDataItems(menu, s);
        addCollectionEditItems(menu, s);
        addCollectionToolItems(menu, s);
        if (s.showProperties) {
            addPropertiesItem(menu);
        }
    }

    private void addCollectionOpenItems(Menu menu, MenuState s) {
        // The separator follows only if the alternate-view item was actually created.
        if (s.showAlternateView && addAlternateViewItem(menu) != null) {
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showOpen) {
            // The open item becomes the menu default whenever it exists. Enter is given to
            // whichever open item matches the preferred default open action, and since that
            // preference holds one value, at most one item gets it.
            t3.utils.gui.ActionMenuItem i = addOpenCollectionItem(menu);
            if (i != null) {
                if (t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.COLLECTION_VIEW) {
                    i.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(i);
            }
            addOpenCollectionInNewTabItem(menu);
        }
        if (s.showIntelliShell) {
            MenuItem i = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (i != null && t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.INTELLISHELL) {
                i.setAccelerator(SWT.CR);
            }
        }
        if (s.showSqlQuery) {
            MenuItem i = addSqlQueryItem(menu);
            if (i != null && t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.SQL) {
                i.setAccelerator(SWT.CR);
            }
        }
        if (s.showAggregationEditor) {
            t3.utils.gui.ActionMenuItem i = addAggregationEditorItem(menu);
            if (i != null && t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.AGGREGATION_BUILDER) {
                i.setAccelerator(SWT.CR);
            }
        }
        if (s.showQueryBuilder) {
            addQueryBuilderItem(menu);
        }
        if (s.showSchema) {
            addSchemaItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    private void addCollectionDataItems(Menu menu, MenuState s) {
        // Records whether any item in this group was added, so the closing separator is not added
        // after an empty group.
        boolean haveImports = false;
        if (s.showExport) {
            haveImports = true;

            addExportItem(menu, "&Export " + t3.utils.ByteFormatter.inflect("Collection",
                !s.multipleSelected) + "...");
        }
        if (s.showImport) {
            haveImports = true;
            addImportItem(menu, "&Import Data...", true);
        }
        if (s.showCut) {
            haveImports = true;
            addCutCollectionItem(menu, s.multipleSelected);
        }
        if (s.showCopy) {
            haveImports = true;
            addCopyItem(menu, s);
        }
        if (s.canPaste) {
            haveImports = true;
            addPasteItem(menu);
        }
        if (haveImports) {
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    private void addCollectionEditItems(Menu menu, MenuState s) {
        addItemActions(menu, s, false, true);
        if (s.singleSelected) {
            addSingleItemActions(menu, s, false, true);
        }
        if (s.showRename) {
            addRenameCollectionItem(menu);
        }
        if (s.showDuplicate) {
            t3.utils.gui.ActionMenuItem i = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
            i.setText("D&uplicate Collection");
            i.applyStyle();
            i.addSelectionListener(new DuplicateListener(this));
        }
        if (s.showClear) {
            addClearCollectionItem(menu, s);
        }
        if (s.canRemove) {
            addCollectionRemoveItems(menu, s);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showAddIndex) {
            addIndexItem(menu, "Add Inde&x...");
        }
        if (s.showValidator) {
            t3.utils.gui.ActionMenuItem i = new t3.utils.gui.ActionMenuItem(menu, SWT.PUSH);
            i.setText("Add / Edit &Validator...");
            i.applyStyle();
            i.addSelectionListener(new ValidatorListener(this));
        }
        if (s.showAddView) {
            addViewItem(menu, "Add Vie&w Here...", true);
        }
        // This separator is always added, even when no item in this group was shown.
        eldanex.gui.MenuSeparators.add(menu);
    }

    private void addCollectionToolItems(Menu menu, MenuState s) {
        if (s.showCodeGeneration) {
            addCodeGenerationItems(menu, s, "Collection");
        }
        if (s.showTasks) {
            addTaskItem(menu);
        }
        if (s.showHistory) {
            addHistoryItem(menu);
        }
        if (s.showCompare) {
            addCompareItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> t3.utils.analytics.UsageTracker.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        }
        if (s.showCurrentOps) {
            addCurrentOpsItem(menu, true);
        }
        if (s.showStats) {
            addCollectionStatsItem(menu);
        }
        if (s.showRefresh) {
            addRefreshItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    /**
     * Menu state for view nodes. Only ViewNodes count. Any other selected type clears allViews,
     * and with no ViewNode the state stays empty.
     */
    public MenuState getViewMenuState() {
        MenuState s = new MenuState();
        ArrayList views = new ArrayList();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        boolean allViews = true;
        boolean allConnected = false;
        boolean allSingleConn = false;

        allConnected = menuStateFactory.areConnected(selections);
        allSingleConn = allConnected && menuStateFactory.shareConnection(selections);

        for (Object sel : selections) {

            if (sel instanceof t3.utils.tree.ViewNode) {
                views.add((t3.utils.tree.ViewNode) sel);
            } else {
                allViews = false;
            }
        }

        if (views.isEmpty()) {
            return s;
        }

        boolean notReplicaSelection = !SelectionChecks.containsReplicaNodes(views);
        boolean notSystemSelection =
            !SelectionChecks.containsSystemNodes(views);
        s.showIntelliShell = allConnected && allViews && views.size() == 1;
        s.showOpen = allConnected && allViews && views.size() == 1;
        // showOpen guarantees one ViewNode, so the cast and get(0) hold. View source is offered
        // only when the definition has a viewOn source.
        s.showViewSource = notSystemSelection && s.showOpen
            && ((t3.utils.tree.ViewNode) views.get(
                0)).getDefinition().viewOn != null;
        s.showAggregationEditor = s.showOpen;
        s.showSqlQuery = s.showOpen;
        s.showRename = notSystemSelection && s.showOpen;
        // Copy needs no live connection, while cut needs all views connected on a single
        // connection.
        s.showCopy = notReplicaSelection && allViews;
        s.showCut = notReplicaSelection && allSingleConn && allViews;
        s.showExport = notReplicaSelection && isSameConnectionSelection();

        s.showAddView = notSystemSelection && allConnected && allViews
            && views.size() == 1;
        s.canRemove = s.showClear = notSystemSelection && allConnected && allViews;
        s.showStats = allConnected && allViews && views.size() == 1;
        s.showCurrentOps = allConnected && allViews && views.size() == 1;
        s.showRefresh = allConnected && allViews && views.size() == 1;
        s.showTasks = allConnected && allViews && views.size() == 1;
        s.showHistory = allConnected && allViews && views.size() == 1;

        s.multipleSelected = views.size() > 1;
        s.showCodeGeneration = allViews && allConnected;
        s.singleSelected = allConnected && allViews && views.size() == 1;

        return s;
    }

    private void buildViewMenu(Menu menu) {
        MenuState s = getViewMenuState();

        if (s.showOpen) {
            t3.utils.gui.ActionMenuItem view = addOpenViewItem(menu);
            if (view != null) {
                if (t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.COLLECTION_VIEW) {
                    view.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(view);
            }
            addOpenViewInNewTabItem(menu);
        }
        if (s.showIntelliShell) {
            MenuItem i = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (i != null && t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.INTELLISHELL) {
                i.setAccelerator(SWT.CR);
            }
        }
        if (s.showSqlQuery) {
            MenuItem i = addSqlQueryItem(menu);
            if (i != null && t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.SQL) {
                i.setAccelerator(SWT.CR);
            }
        }
        if (s.showAggregationEditor) {
            t3.utils.gui.ActionMenuItem i = addAggregationEditorItem(menu);
            // The separator is only added when the aggregation editor item was created.
            if (i != null) {
                if (t3.utils.prefs.Preferences.getInstance().getDefaultOpenAction() == t3.utils.prefs.OpenAction.AGGREGATION_BUILDER) {
                    i.setAccelerator(SWT.CR);
                }
                eldanex.gui.MenuSeparators.add(menu);
            }
        }
        if (s.showExport) {
            addExportItem(menu, "&Export " + t3.utils.ByteFormatter.inflect("View",
                !s.multipleSelected) + "...");
        }
        if (s.showCut) {
            addCutViewItem(menu, s);
        }
        if (s.showCopy) {
            addCopyItem(menu, s);
            eldanex.gui.MenuSeparators.add(menu);
        }
        addItemActions(menu, s, false, true);
        if (s.singleSelected) {
            addSingleItemActions(menu, s, false, true);
        }
        if (s.showViewSource) {
            addViewSourceItem(menu);
        }
        if (s.showRename) {
            addRenameViewItem(menu);
        }
        if (s.canRemove) {
            addViewRemoveItems(menu, s);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showAddView) {
            addViewItem(menu, "Add Vie&w Here...", true);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showCodeGeneration) {
            addCodeGenerationItems(menu, s, "View");
        }
        if (s.showTasks) {
            addTaskItem(menu);
        }
        if (s.showHistory) {
            addHistoryItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showCurrentOps) {
            addCurrentOpsItem(menu, true);
        }
        if (s.showRefresh) {
            addRefreshItem(menu);
            eldanex.gui.MenuSeparators.add(menu);
        }
    }

    /**
     * Menu state for function nodes. Only FunctionNodes count toward the selection.
     */
    public MenuState getFunctionMenuState() {
        MenuState s = new MenuState();
        ArrayList functions = new ArrayList();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        boolean allFunctions = true;
        boolean allConnected = false;
        boolean allSingleConn = false;

        allConnected = menuStateFactory.areConnected(selections);
        allSingleConn = allConnected && menuStateFactory.shareConnection(selections);

        for (Object sel : selections) {

            if (sel instanceof t3.utils.tree.FunctionNode) {
                functions.add((t3.utils.tree.FunctionNode) sel);
            } else {
                allFunctions = false;
            }
        }

        if (functions.isEmpty()) {
            return s;
        }

        boolean notReplicaSelection = !SelectionChecks.containsReplicaNodes(functions);
        boolean notSystemSelection =
            !SelectionChecks.containsSystemNodes(functions);
        // showIntelliShell means exactly one connected function is selected. SQL query, alternate
        // view and paste reuse it as their gate.
        s.showIntelliShell = allConnected && allFunctions && functions.size() == 1;
        s.showSqlQuery = s.showIntelliShell;
        s.showAlternateView = s.showIntelliShell;
        s.showCut = notReplicaSelection && allSingleConn && allFunctions;
        s.showCopy = notReplicaSelection && allFunctions;
        // Paste onto a function needs functions in the copy buffer and a non-system selection.
        s.canPaste = notSystemSelection && s.showIntelliShell
            && copyBuffer.containsFunctions();
        s.showExport = notReplicaSelection && isSameConnectionSelection();
        s.canRemove = s.showClear = notSystemSelection && allConnected && allFunctions;
        s.showRefresh = allConnected && allFunctions && functions.size() == 1;
        s.multipleSelected = functions.size() > 1;
        s.singleSelected = allConnected && allFunctions && functions.size() == 1;

        return s;
    }

}
