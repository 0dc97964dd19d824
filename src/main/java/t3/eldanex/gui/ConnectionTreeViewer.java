package t3.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.capability.ConnectionCapability;
import t3.utils.gui.TextMenuItem;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.ui.NavigationHandler;
import t3.utils.prefs.Preferences;
import t3.utils.prefs.ViewMode;
import t3.utils.prefs.keys.ToolbarKey;
import t3.utils.shortcut.ShortcutAction;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.Index;
import t3.utils.tree.NavigatorPart;
import t3.utils.tree.StatsNode;
import t3.utils.tree.folders.CollectionIndex;
import t3.utils.tree.folders.CollectionItem;
import t3.utils.tree.folders.CollectionRelated;
import t3.utils.tree.folders.GridFsItem;

/**
 * Builds the connection tree's context menus, one builder per node kind. Each builder asks for a
 * MenuState computed from the current selection and adds only the items whose flags are set. The
 * state methods return an untouched MenuState when the selection is null, empty or of the wrong
 * kind.
 */
public final class ConnectionTreeViewer extends NavigatorPart implements NavigationHandler
{
    private final SelectionChecker menuStateFactory = new SelectionChecker();
    /**
     * Shared by all the state methods: entries, items, cut and the canPaste* checks all decide
     * whether paste items appear.
     */
    private CopyBuffer copyBuffer = new CopyBuffer();
    /**
     * Read once when the viewer is created, so a later change to this preference is not seen by
     * addCompareItem.
     */
    private final String edition = Preferences.getInstance().get(ToolbarKey.GlobalToolbar);

    /**
     * The default item comes first so Enter opens it. The rest follow in the order copy, drop,
     * shell and server info, each group closed by a separator.
     */
    private void addBucketItems(final Menu menu) {
        final MenuState state = this.getFunctionMenuState();
        if (state.defaultOpen) {
            final TextMenuItem item = this.addCopyBucketsItemHelper(menu);
            if (item != null) {
                // 13 is the Enter key
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (state.canExport) {
            this.addTextItem(menu, "&Export " + ByteFormatter.pluralize("Bucket", !state.multiple) + "...");
        }
        if (state.canCopy) {
            this.addCopyBucketItem(menu, state);
        }
        if (state.canCopyName) {
            this.addCopyNameItem(menu, state);
            MenuSeparators.add(menu);
        }
        if (state.canItemActions) {
            this.addItemActions(menu, state, false, true);
        }
        if (state.canDrop) {
            this.addDropBucketItem(menu, state);
            MenuSeparators.add(menu);
        }
        if (state.canOpenIntelliShell) {
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
            MenuSeparators.add(menu);
        }
        if (state.canShowServerInfo) {
            this.buildServerInfoMenu(menu);
            MenuSeparators.add(menu);
        }
    }
    
    /**
     * Builds the state for collection nodes. Any Index in the selection, a selection without
     * collections, or one without a StatsNode yields an untouched state. Most single-collection
     * actions need exactly one collection, nothing else selected, and one connection.
     */
    public MenuState getItemSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        final List<CollectionNode> collections = new ArrayList<CollectionNode>();
        Connection connection = null;
        Object[] array;
        // Only StatsNode entries set the connection, and the last one wins. If none is selected,
        // connection stays null and the method returns at the null check below.
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof StatsNode) {
                connection = ((StatsNode)o).getConnection();
            }
        }
        // Checked over the whole selection, including nodes that are not collections.
        final boolean sameConnection = this.menuStateFactory.allSameConnection(selection);
        // True only when every selected node shares one connection and is of one kind. Copy needs
        // both.
        final boolean multipleType = sameConnection && this.menuStateFactory.allSameKind(selection);
        boolean onlyCollections = true;
        Object[] array2;
        for (int length2 = (array2 = selection).length, j = 0; j < length2; ++j) {
            final Object sel = array2[j];
            if (sel instanceof CollectionNode) {
                collections.add((CollectionNode)sel);
            }
            else {
                // One selected index disables every collection action, even when collections are
                // selected too.
                if (sel instanceof Index) {
                    return s;
                }
                onlyCollections = false;
            }
        }
        if (collections.isEmpty()) {
            return s;
        }
        if (connection == null) {
            return s;
        }
        // Stops at the first disconnected collection. A single one is enough to block copy.
        boolean allConnected = true;
        for (final CollectionNode collection : collections) {
            if (!collection.isConnected()) {
                allConnected = false;
                break;
            }
        }
        // One system or read-only collection in the selection removes the matching actions for all
        // of them.
        final boolean isNonSystem = !SelectionChecks.containsSystem(collections);
        final boolean isNonReadOnly = !SelectionChecks.containsReadOnly(collections);
        // Example: two collections on one connection give false here, which turns off shell, open,
        // import, statistics and server info. Compare can still be true.
        final boolean enableIntelliShell = sameConnection && onlyCollections && collections.size() == 1;
        s.canOpenIntelliShell = enableIntelliShell;
        s.canOpenDefault = enableIntelliShell;
        s.canAddIndex = (isNonReadOnly && enableIntelliShell);
        s.canOpenSql = enableIntelliShell;
        s.canOpenAggregation = s.canOpenDefault;
        s.canOpenMapReduce = s.canOpenDefault;
        s.canSearch = s.canOpenDefault;
        // Copy allows several collections, unlike the open actions, but all must be connected and
        // of one kind.
        s.canCopy = (isNonSystem && multipleType && onlyCollections && allConnected);
        s.canCopyName = (isNonSystem && onlyCollections);
        // Export does not require a single connection; beyond the system check it depends only on
        // canExportSelection.
        s.canExport = (isNonSystem && this.canExportSelection());
        s.canImport = (isNonReadOnly && enableIntelliShell);
        // Adding a view also needs the connection to support the capability built by of(3, 3), on
        // top of the single writable collection rule.
        s.canAddView = (isNonReadOnly && enableIntelliShell && connection.supports(ConnectionCapability.of(3, 3)));
        s.canShowStatistics = enableIntelliShell;
        s.canShowOperations = enableIntelliShell;
        s.canCompare = (sameConnection && onlyCollections);
        s.canAnalyze = enableIntelliShell;
        s.canShowCollectionTools = enableIntelliShell;
        s.canShowStatistics = enableIntelliShell;
        s.canShowServerInfo = enableIntelliShell;
        // Counts collections only, so one collection plus other nodes still counts as single for
        // the export label.
        s.multiple = (collections.size() > 1);
        return s;
    }
    
    /**
     * Uses the same accelerator as the main menu's connect action.
     */
    private void addConnectItems(final Menu menu) {
        this.createConnectItem(menu, "Connect...");
        MenuSeparators.add(menu);
    }
    
    private TextMenuItem createConnectItem(final Menu menu, final String label) {
        final TextMenuItem result = new TextMenuItem(menu, 0);
        result.setText(label);
        result.initialize();
        ShortcutUtils.setAccelerator(result, ShortcutAction.MAIN_MENU_FILE_CONNECT);
        result.addSelectionListener(new ConnectListener(this));
        return result;
    }
    
    /**
     * Order: stored functions, open actions, data transfer, index and view, then an unconditional
     * separator, then general items and tools.
     */
    private void addCollectionItems(final Menu menu) {
        final MenuState s = this.getItemSelectionState();
        if (s.canEditFunctions) {
            // The result is used without a null check, so createLabeledItem must return an item
            // whenever canEditFunctions is set.
            final TextMenuItem item = this.createLabeledItem(menu, "Add / Edit Stored &Functions");
            item.setAccelerator(13);
            menu.setDefaultItem(item);
            MenuSeparators.add(menu);
        }
        this.addSingleItemMenus(menu, s);
        this.addDataTransferItems(menu, s);
        if (s.canAddIndex) {
            this.addIndexItem(menu, "Add Inde&x...");
        }
        if (s.canAddView) {
            this.addNewViewItem(menu, "Add Vie&w Here...", true);
        }
        MenuSeparators.add(menu);
        this.addGeneralItems(menu, s);
        if (s.canShowCollectionTools) {
            this.addCollectionToolsItems(menu);
        }
    }
    
    private void addSingleItemMenus(final Menu menu, final MenuState s) {
        if (s.canOpenDefault) {
            final TextMenuItem item = this.createOpenCollectionTabItem(menu);
            if (item != null) {
                // Only the open item that matches the preferred view mode gets Enter, so at most
                // one of these items answers to it. The default item stays the collection tab.
                if (Preferences.getInstance().getViewMode() == ViewMode.COLLECTION_VIEW) {
                    item.setAccelerator(13);
                }
                menu.setDefaultItem(item);
            }
            this.addOpenCollectionPageSizeItem(menu);
        }
        if (s.canOpenIntelliShell) {
            final MenuItem item2 = this.createIntelliShellItem(menu, "Open Inte&lliShell");
            if (item2 != null && Preferences.getInstance().getViewMode() == ViewMode.INTELLISHELL) {
                item2.setAccelerator(13);
            }
        }
        if (s.canOpenSql) {
            final MenuItem item2 = this.createOpenSqlItem(menu);
            if (item2 != null && Preferences.getInstance().getViewMode() == ViewMode.SQL) {
                item2.setAccelerator(13);
            }
        }
        if (s.canOpenAggregation) {
            final TextMenuItem item = this.createOpenAggregationEditorItem(menu);
            if (item != null && Preferences.getInstance().getViewMode() == ViewMode.AGGREGATION_BUILDER) {
                item.setAccelerator(13);
            }
        }
        if (s.canOpenMapReduce) {
            this.addOpenMapReduceItem(menu);
        }
        if (s.canSearch) {
            this.addSearchInItem(menu);
            MenuSeparators.add(menu);
        }
    }
    
    private void addDataTransferItems(final Menu menu, final MenuState s) {
        if (s.canExport) {
            this.addTextItem(menu, "&Export " + ByteFormatter.pluralize("Collection", !s.multiple) + "...");
        }
        if (s.canImport) {
            this.addCustomLabeledItem(menu, "&Import Data...", true);
        }
        if (s.canCopy) {
            this.addCopyCollectionMenuItem(menu, s);
        }
        if (s.canCopyName) {
            this.addCopyNameItem(menu, s);
            MenuSeparators.add(menu);
        }
    }
    
    private void addGeneralItems(final Menu menu, final MenuState s) {
        if (s.canAnalyze) {
            this.addAnalyzeSchemaItem(menu);
        }
        if (s.canCompare) {
            this.addCompareItem(menu);
            MenuSeparators.add(menu);
        }
        if (s.canShowOperations) {
            this.addCurrentOperationsItem(menu, true);
        }
        if (s.canShowStatistics) {
            this.addStatisticsItems(menu);
        }
        if (s.canShowServerInfo) {
            this.buildServerInfoMenu(menu);
            MenuSeparators.add(menu);
        }
    }
    
    /**
     * Every selected node must be a DatabaseNode, otherwise the state is untouched. Connection
     * flags come from the first node only.
     */
    public MenuState getDatabaseSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        // Because any other type returns early, this always ends equal to selection.length.
        int nonNullCount = 0;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object sel = array[i];
            if (!(sel instanceof DatabaseNode)) {
                return s;
            }
            ++nonNullCount;
        }
        final boolean one = nonNullCount == 1;
        // Connections that already hold buffered entries. A database on one of them is not offered
        // database paste.
        final Set<ConnectionInfo> selectedConnections = (Set<ConnectionInfo>)this.copyBuffer.entries.stream().map(b -> b.getConnection().getInfo()).collect(Collectors.toSet());
        final ConnectionInfo info = ((DatabaseNode)selection[0]).getConnection().getInfo();
        final boolean canExport = !info.isReadOnly();
        final boolean canAdd = !info.isSystem();
        // Needs exactly one database on a connection that has nothing in the copy buffer.
        boolean canPasteDatabases = nonNullCount == 1 && !selectedConnections.contains(info);
        // Needs one newly selected database, a non-empty buffer and a buffer filled by a cut.
        final boolean canPasteCollections = one && this.isNewSelection(selection) && !this.copyBuffer.items.isEmpty() && this.copyBuffer.cut;
        canPasteDatabases = (this.copyBuffer.canPasteCollections() && canPasteDatabases);
        s.canPasteDatabases = canPasteCollections;
        s.canShowServerInfo = one;
        s.canShowOperations = one;
        s.canAdd = (canAdd && one);
        s.canOpenIntelliShell = one;
        s.canSearch = one;
        s.canShowDatabaseTools = one;
        s.canImport = (canAdd && one);
        s.canExport = (canExport && one);
        // Depends only on the read-only flag, so copying names is offered for multi-selections
        // too.
        s.canCopyName = canExport;
        s.multiple = !one;
        s.canCopyPlaceholder = SelectionChecks.canPasteInto(canAdd, one, info);
        // Shown if a cut can be pasted into a writable connection, or if database paste applies.
        s.canPaste = ((canExport && canPasteCollections) || canPasteDatabases);
        return s;
    }
    
    private void addDatabaseItems(final Menu menu) {
        final MenuState s = this.getDatabaseSelectionState();
        if (s.canShowServerInfo) {
            this.buildServerInfoMenu(menu);
        }
        if (s.canShowOperations) {
            this.addCurrentOperationsItem(menu, true);
            MenuSeparators.add(menu);
        }
        if (s.canOpenIntelliShell) {
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (s.canSearch) {
            this.addSearchInItem(menu);
            MenuSeparators.add(menu);
        }
        if (s.canPasteDatabases) {
            this.addPasteDatabasesItem(menu);
            MenuSeparators.add(menu);
        }
        if (s.canAdd) {
            this.addAddCollectionItem(menu);
            MenuSeparators.add(menu);
        }
        if (s.canCopyName) {
            this.addCopyNameItem(menu, s);
        }
        if (s.canCopyPlaceholder) {
            this.addCopyPlaceholderItem(menu);
        }
        // One separator serves both copy items, so the menu never shows two separators in a row
        // here.
        if (s.canCopyName || s.canCopyPlaceholder) {
            MenuSeparators.add(menu);
        }
        if (s.canPaste) {
            final TextMenuItem item = new TextMenuItem(menu, 0);
            item.initialize();
            // The flag is true for zero or one buffered entries, following the !multiple pattern
            // used for the export labels.
            item.setText("&Paste " + ByteFormatter.pluralize("collection", this.copyBuffer.entries.size() < 2));
            ShortcutUtils.setAccelerator(item, ShortcutAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            item.addSelectionListener(new PasteCollectionsListener(this));
        }
        if (s.canImport) {
            this.addCustomLabeledItem(menu, "&Import...", true);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export...");
        }
        // Same shared-separator rule as for the copy items.
        if (s.canImport || s.canExport) {
            MenuSeparators.add(menu);
        }
        this.addSqlMigrationItems(menu, s, false, true);
        if (s.canShowDatabaseTools) {
            this.addDatabaseToolsItems(menu);
        }
    }
    
    /**
     * Every selected node must be a CollectionItem. Any other node clears sameConnection;
     * connections themselves are never compared. Most actions then need exactly one item.
     */
    public MenuState getCollectionsSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        final List<CollectionItem> selColls = new ArrayList<CollectionItem>();
        boolean sameConnection = true;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof CollectionItem) {
                selColls.add((CollectionItem)o);
            }
            else {
                sameConnection = false;
            }
        }
        if (selColls.isEmpty()) {
            return s;
        }
        final boolean isNonSystem = !SelectionChecks.containsSystem(selColls);
        final boolean isNonReadOnly = !SelectionChecks.containsReadOnly(selColls);
        s.canAdd = (isNonReadOnly && selColls.size() == 1 && sameConnection);
        s.canOpenIntelliShell = (selColls.size() == 1 && sameConnection);
        s.canOpenSql = (selColls.size() == 1 && sameConnection);
        // Copy needs one copyable item with a count above zero, so an empty one cannot be copied.
        s.canCopy = (isNonSystem && selColls.size() == 1 && sameConnection && selColls.get(0).isCopyable() && selColls.get(0).getCount() > 0);
        // Paste also depends on the buffer holding content that canPasteCollections accepts.
        s.canPaste = (isNonReadOnly && selColls.size() == 1 && sameConnection && this.copyBuffer.canPasteCollections());
        s.canRefreshSelected = (selColls.size() == 1 && sameConnection);
        s.canExport = (isNonSystem && this.canExportSelection());
        s.canImport = (isNonReadOnly && selColls.size() == 1 && sameConnection);
        s.canShowServerInfo = (selColls.size() == 1 && sameConnection);
        return s;
    }
    
    private void addCollectionsItems(final Menu menu) {
        final MenuState s = this.getCollectionsSelectionState();
        if (s.canAdd) {
            this.addEnabledItem(menu, "&Add Collection...", true);
        }
        if (s.canCopy) {
            this.addCopyCollectionsItem(menu);
        }
        if (s.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export Collections...");
        }
        if (s.canImport) {
            this.addCustomLabeledItem(menu, "&Import Collections...", true);
        }
        this.addSqlMigrationItems(menu, s, true, false);
        // Each of these trailing items brings its own leading separator, so absent items leave no
        // gap.
        if (s.canOpenIntelliShell) {
            MenuSeparators.add(menu);
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    /**
     * Same rules as getCollectionsSelectionState, applied to CollectionIndex nodes. Paste depends
     * on canPasteViews.
     */
    public MenuState getViewsSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        final List<CollectionIndex> selColls = new ArrayList<CollectionIndex>();
        boolean sameConnection = true;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof CollectionIndex) {
                selColls.add((CollectionIndex)o);
            }
            else {
                sameConnection = false;
            }
        }
        if (selColls.isEmpty()) {
            return s;
        }
        final boolean isNonSystem = !SelectionChecks.containsSystem(selColls);
        final boolean isNonReadOnly = !SelectionChecks.containsReadOnly(selColls);
        s.canAddView = (isNonReadOnly && selColls.size() == 1 && sameConnection);
        s.canOpenIntelliShell = (selColls.size() == 1 && sameConnection);
        s.canOpenSql = (selColls.size() == 1 && sameConnection);
        // Needs one copyable item with a count above zero.
        s.canCopy = (isNonSystem && selColls.size() == 1 && sameConnection && selColls.get(0).isCopyable() && selColls.get(0).getCount() > 0);
        s.canPaste = (isNonReadOnly && selColls.size() == 1 && sameConnection && this.copyBuffer.canPasteViews());
        s.canRefreshSelected = (selColls.size() == 1 && sameConnection);
        s.canExport = (isNonSystem && this.canExportSelection());
        s.canImport = (isNonReadOnly && selColls.size() == 1 && sameConnection);
        s.canShowServerInfo = (selColls.size() == 1 && sameConnection);
        return s;
    }
    
    private void addViewsItems(final Menu menu) {
        final MenuState s = this.getViewsSelectionState();
        if (s.canAddView) {
            this.addNewViewItem(menu, "&Add View...", true);
        }
        if (s.canCopy) {
            this.addCopyViewsItem(menu);
        }
        if (s.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export Views...");
        }
        if (s.canOpenIntelliShell) {
            MenuSeparators.add(menu);
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    /**
     * Same rules as getCollectionsSelectionState, applied to GridFsItem nodes. Paste depends on
     * canPasteBuckets.
     */
    public MenuState getBucketsSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        final List<GridFsItem> selBuckets = new ArrayList<GridFsItem>();
        boolean sameConnection = true;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof GridFsItem) {
                selBuckets.add((GridFsItem)o);
            }
            else {
                sameConnection = false;
            }
        }
        if (selBuckets.isEmpty()) {
            return s;
        }
        final boolean isNonSystem = !SelectionChecks.containsSystem(selBuckets);
        final boolean isNonReadOnly = !SelectionChecks.containsReadOnly(selBuckets);
        s.canAdd = (isNonReadOnly && selBuckets.size() == 1 && sameConnection);
        s.canOpenIntelliShell = (selBuckets.size() == 1 && sameConnection);
        s.canOpenSql = (selBuckets.size() == 1 && sameConnection);
        // Needs one copyable bucket with a count above zero.
        s.canCopy = (isNonSystem && selBuckets.size() == 1 && sameConnection && selBuckets.get(0).isCopyable() && selBuckets.get(0).getCount() > 0);
        s.canPaste = (isNonReadOnly && selBuckets.size() == 1 && sameConnection && this.copyBuffer.canPasteBuckets());
        s.canRefreshSelected = (selBuckets.size() == 1 && sameConnection);
        s.canExport = (isNonSystem && this.canExportSelection());
        s.canImport = (isNonReadOnly && selBuckets.size() == 1 && sameConnection);
        s.canShowServerInfo = (selBuckets.size() == 1 && sameConnection);
        return s;
    }
    
    private void addBucketsItems(final Menu menu) {
        final MenuState s = this.getBucketsSelectionState();
        if (s.canAdd) {
            this.addAddBucketItem(menu);
        }
        if (s.canCopy) {
            this.addCopyBucketsItem(menu);
        }
        if (s.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export Buckets...");
        }
        if (s.canOpenIntelliShell) {
            MenuSeparators.add(menu);
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    /**
     * Unlike the other folder states, there are no system or read-only checks here. Paste and
     * import depend only on a single CollectionRelated node and the buffer.
     */
    public MenuState getCollectionListState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        final List<CollectionRelated> selItems = new ArrayList<CollectionRelated>();
        boolean sameConnection = true;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof CollectionRelated) {
                selItems.add((CollectionRelated)o);
            }
            else {
                sameConnection = false;
            }
        }
        if (selItems.isEmpty()) {
            return s;
        }
        s.canPaste = (selItems.size() == 1 && sameConnection && this.copyBuffer.canPasteCollectionItems());
        s.canRefreshSelected = (selItems.size() == 1 && sameConnection);
        s.canOpenIntelliShell = (selItems.size() == 1 && sameConnection);
        s.canOpenSql = (selItems.size() == 1 && sameConnection);
        // Export does not depend on how many items are selected.
        s.canExport = this.canExportSelection();
        s.canShowServerInfo = (selItems.size() == 1 && sameConnection);
        // canImport and canShowServerInfo both take the single-item value.
        s.canImport = s.canShowServerInfo = (selItems.size() == 1 && sameConnection);
        return s;
    }
    
    private void addCollectionListItems(final Menu menu) {
        final MenuState s = this.getCollectionListState();
        if (s.canPaste) {
            this.addPasteCollectionsItem(menu);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export Collections...");
        }
        if (s.canImport) {
            this.addCustomLabeledItem(menu, "&Import Collections...", true);
        }
        if (s.canOpenIntelliShell) {
            MenuSeparators.add(menu);
            this.createIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    private void addSelectionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forDatabases(Selections.of(this.getSelectedData()));
        if (s.canCopyName) {
            this.addCopyNameItem(menu, s);
        }
        if (s.canCopy) {
            this.addCopyIndexItem(menu, s);
            MenuSeparators.add(menu);
        }
        if (s.canDrop) {
            this.addDropIndexItem(menu, s);
        }
        if (s.canEdit) {
            this.addEditIndexItem(menu);
            this.addHideIndexItem(menu, s);
        }
        // This separator is added even when none of the items above is shown.
        MenuSeparators.add(menu);
    }
    
    private void addIndexItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forIndexes(Selections.of(this.getSelectedData()), this.copyBuffer);
        if (s.canAddIndex) {
            this.addIndexItem(menu, "Add Inde&x...");
        }
        if (s.canPaste) {
            MenuSeparators.add(menu);
            this.addPasteCollectionsItem(menu);
        }
        if (s.canRefreshConnection) {
            MenuSeparators.add(menu);
            this.addRefreshConnectionItem(menu);
        }
    }
    
    private void addOpenDirectItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forConnections(Selections.of(this.getSelectedData()));
        if (s.canOpenIntelliShell) {
            // Becomes the default item but gets no Enter accelerator.
            final MenuItem item = this.createIntelliShellItem(menu, "Open Direct Inte&lliShell");
            if (item != null) {
                menu.setDefaultItem(item);
            }
        }
        if (s.canOpenDefault) {
            this.addOpenDirectConnectionItem(menu);
            MenuSeparators.add(menu);
        }
        if (s.canCopyName) {
            this.addCopyNameItem(menu, s);
            MenuSeparators.add(menu);
        }
    }
    
    private void addStoredFunctionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forFunctions(Selections.of(this.getSelectedData()));
        if (s.canEditFunctions) {
            this.createLabeledItem(menu, "Edit Stored &Functions");
        }
        if (s.canAdd) {
            this.addAddFunctionItem(menu);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    private void addDefaultActionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forBuckets(Selections.of(this.getSelectedData()));
        if (s.canEdit) {
            // Used without a null check, so addEditFunctionItem must return an item whenever
            // canEdit is set.
            final TextMenuItem item = this.addEditFunctionItem(menu, s);
            item.setAccelerator(13);
            menu.setDefaultItem(item);
        }
        if (s.canRename) {
            this.addRenameFunctionItem(menu);
        }
        if (s.canDrop) {
            this.addRemoveFunctionItem(menu, s);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
    }
    
    private void addObjectItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forUsers(Selections.of(this.getSelectedData()));
        if (s.canManage) {
            this.addManageUsersItem(menu);
        }
        if (s.canAdd) {
            this.addAddUserItem(menu);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    private void addDefaultOpenItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forUser(Selections.of(this.getSelectedData()));
        if (s.canManage) {
            // Null when no item was added. Enter and the default item are set only on a real item.
            final TextMenuItem item = this.addShowUserItem(menu, s);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (s.canEdit) {
            this.addEditUserItem(menu);
        }
        if (s.canDrop) {
            this.addDropUserItem(menu, s);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
    }
    
    private void addRoleItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forRoles(Selections.of(this.getSelectedData()));
        if (s.canManageRoles) {
            this.addRolesItem(menu, "&Manage Roles", true);
        }
        if (s.canAdd) {
            this.addAddRoleItem(menu);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
        if (s.canRefreshSelected) {
            MenuSeparators.add(menu);
            this.addRefreshSelectedItem(menu);
        }
    }
    
    private void addSecondaryOpenItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forRole(Selections.of(this.getSelectedData()));
        if (s.canManageRoles) {
            final TextMenuItem item = this.addShowRoleItem(menu, s);
            if (item != null) {
                item.setAccelerator(13);
                menu.setDefaultItem(item);
            }
        }
        if (s.canEdit) {
            this.addEditRoleItem(menu);
        }
        if (s.canDrop) {
            this.addRemoveRoleItem(menu, s);
        }
        if (s.canShowServerInfo) {
            MenuSeparators.add(menu);
            this.buildServerInfoMenu(menu);
        }
    }
    
    private void addRefreshSelectedItem(final Menu menu) {
        final TextMenuItem item = new TextMenuItem(menu, 0);
        item.setText("Refres&h Selected Item");
        item.initialize();
        ShortcutUtils.setAccelerator(item, ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> this.refreshSelectedItem()));
    }
    
    private void addCompareItem(final Menu menu) {
        // When the feature is unavailable, no item is added at all. The edition check below only
        // disables it.
        if (!AppInfo.isAvailable(Feature.COMPARE_AND_SYNC)) {
            return;
        }
        final TextMenuItem result = new TextMenuItem(menu, 8);
        result.setText("Co&mpare To...");
        result.setImage(IconLoader.load(ButtonKind.DCS));
        result.addSelectionListener(new CompareListener(this));
        // shown but disabled when the current edition lacks the feature
        if (this.edition.equals("B") && !AppInfo.hasFeature(Feature.COMPARE_AND_SYNC)) {
            result.setEnabled(false);
            result.setToolTipText("This tool is available from Studio 3T " + Feature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }
    
    /**
     * Adds nothing when the feature is unavailable. Every caller shown passes true for enabled.
     */
    private void addCurrentOperationsItem(final Menu menu, final boolean enabled) {
        if (!AppInfo.isAvailable(Feature.CURRENT_OPERATIONS)) {
            return;
        }
        final TextMenuItem item = new TextMenuItem(menu, 8);
        item.setText("Current &Operations");
        item.initialize();
        item.setEnabled(enabled);
        item.addSelectionListener(new OperationsListener(this));
    }
    
    private void addCollectionStatisticsItem(final Menu menu, final boolean enabled) {
        if (!AppInfo.isAvailable(Feature.COLLECTION_STATISTICS)) {
            return;
        }
        final TextMenuItem item = new TextMenuItem(menu, 8);
        item.setText("Collection S&tatistics");
        item.initialize();
        item.setEnabled(enabled);
        item.addSelectionListener(new StatisticsListener(this));
    }
    
}
