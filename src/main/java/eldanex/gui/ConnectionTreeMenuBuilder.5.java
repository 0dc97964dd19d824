package eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.Feature;
import t3.utils.FeatureAccess;
import t3.utils.FeatureFlag;
import t3.utils.connman.Connection;
import t3.utils.shortcuts.Shortcut;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.tree.TreeNode;

/**
 * Builds the connection tree's context menu from the selected node type and passes connection,
 * change and selection events on to registered panels.
 */
public final class ConnectionTreeMenuBuilder extends t3.utils.tree.AbstractTreeView implements t3.utils.events.ConnectionEventListener {

    final AppWindow appWindow;
    /**
     * Read once when the builder is constructed; a later preference change does not affect this
     * instance.
     */
    private final String edition = t3.utils.prefs.Preferences.getInstance().get(t3.utils.prefs.keys.PreferenceKey.GlobalToolbar);
    /**
     * Insertion-ordered sets: panels are notified in the order they registered, and a panel
     * registered twice is notified once.
     */
    private final Set<t3.eldanex.gui.panels.ViewListener> mainListeners = new LinkedHashSet<>();
    private final Set<t3.eldanex.gui.panels.ViewListener> secondaryListeners = new LinkedHashSet<>();
    private final Set<t3.eldanex.gui.panels.ViewListener> changeListeners = new LinkedHashSet<>();
    private final Set<t3.eldanex.gui.panels.ViewListener> selectionListeners = new LinkedHashSet<>();

    private void addAddDatabaseItem(Menu menu) {
        // Style 8 is SWT.PUSH; items built with style 0 are also plain push items under SWT.
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Add Database...");
        item.applyStyle();
        item.addSelectionListener(new AddDatabaseListener(this));
    }

    private void addRefreshSelectedItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.setText("Refres&h Selected Item");
        item.applyStyle();
        ShortcutUtils.bind(item, Shortcut.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(new RefreshSelectedListener(this));
    }

    private void addCopyCollectionsItem(Menu menu) {
        // Every copy item is gated on the same feature; when it is hidden the method adds nothing.
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.applyStyle();
        item.setText("&Copy Collections");
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_COLLECTION_COPY);
        item.addSelectionListener(new CopyCollectionsListener(this));
    }

    private void addEnabledItem(Menu menu, String text, boolean enable) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText(text);
        item.applyStyle();
        item.setEnabled(enable);
        item.addSelectionListener(new NewCollectionListener(this));
    }

    private void addCopyDatabaseItem(Menu menu, SelectionState state) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.applyStyle();
        // Singular "Database" for a single selection, plural otherwise. The item stays present but
        // disabled on read-only selections.
        item.setText("Copy " + t3.utils.TextUtils.inflect("Database", !state.multiple));
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_DATABASE_COPY_DATABASES);
        item.setEnabled(!state.readOnly);
        item.addSelectionListener(new CopyDatabasesListener(this));
    }

    private void addCopyAllCollectionsItem(Menu menu, SelectionState state) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.applyStyle();
        item.setText("&Copy All Collections/Views/Buckets");
        // Disabled, not removed, for read-only selections, so the menu layout stays the same.
        item.setEnabled(!state.readOnly);
        item.addSelectionListener(new CopyAllCollectionsListener(this));
    }

    private void addCopyViewsItem(Menu menu) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.applyStyle();
        item.setText("&Copy Views");
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_COLLECTION_COPY);
        item.addSelectionListener(new CopyViewsListener(this));
    }

    private void addCopyBucketsItem(Menu menu) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem mi = new t3.utils.gui.StyledMenuItem(menu, 0);
        mi.applyStyle();
        mi.setText("&Copy Bucket(s)");
        ShortcutUtils.bind(mi, Shortcut.MAIN_MENU_GRIDFS_COPY);
        mi.addSelectionListener(new CopyBucketsListener(this));
    }

    private void addAddBucketItem(Menu menu) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        t3.utils.gui.StyledMenuItem mi = new t3.utils.gui.StyledMenuItem(menu, 8);
        mi.setText("&Add Bucket...");
        mi.applyStyle();
        mi.addSelectionListener(new AddBucketListener(this));
    }

    private void addDropIndexItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Drop " + (state.multiple ? "Indexes" : "Index"));
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_INDEX_DROP);
        item.applyStyle();
        item.addSelectionListener(new DropIndexListener(this));
    }

    private void addHideIndexItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        // The label follows the index's current visibility, and the listener receives the same
        // state so it can toggle the right way.
        if (state.visible) {
            item.setText("&Hide Index");
        } else {
            item.setText("&Unhide Index");
        }
        item.applyStyle();
        item.addSelectionListener(new HideIndexListener(this, state));
    }

    /**
     * The item is returned so the caller can change it after it has been added.
     */
    private t3.utils.gui.StyledMenuItem addEditIndexItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Edit Index");
        item.applyStyle();
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_INDEX_EDIT);
        item.addSelectionListener(new EditIndexListener(this));
        return item;
    }

    private t3.utils.gui.StyledMenuItem addNamedItem(Menu menu, String text) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText(text);
        item.applyStyle();
        item.addSelectionListener(new NamedItemListener(this));
        return item;
    }

    private void addCopyIndexItem(Menu menu, SelectionState state) {
        if (!t3.utils.FeatureAccess.isVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 0);
        item.applyStyle();
        item.setText("Copy " + (state.multiple ? "&Indexes" : "&Index"));
        ShortcutUtils.bind(item, Shortcut.MAIN_MENU_INDEX_COPY);
        item.addSelectionListener(new CopyIndexesListener(this));
    }

    private void addOpenDirectConnectionItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("Open Direct Connection");
        item.applyStyle();
        item.addSelectionListener(new OpenDirectConnectionListener(this));
    }

    private void addAddFunctionItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Add Stored Function");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddFunction()));
    }

    private void addRemoveFunctionItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Remove " + t3.utils.TextUtils.inflect("Function", !state.multiple) + "...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRemoveFunctions()));
    }

    private void addRenameFunctionItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("Re&name Function");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRenameFunction()));
    }

    private t3.utils.gui.StyledMenuItem addEditFunctionItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Edit " + t3.utils.TextUtils.inflect("Function", !state.multiple));
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditFunction()));
        return item;
    }

    private void addAddUserItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Add User...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddUser()));
    }

    private void addDropUserItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Drop " + t3.utils.TextUtils.inflect("User", !state.multiple) + "...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onDropUsers()));
    }

    private void addEditUserItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Edit User...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditUser()));
    }

    private t3.utils.gui.StyledMenuItem addShowUserItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.applyStyle();
        item.setText("Show &" + t3.utils.TextUtils.inflect("User", !state.multiple));
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> showSelectedItems()));
        return item;
    }

    private void addAddRoleItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Add Role...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddRole()));
    }

    private void addRemoveRoleItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Remove " + t3.utils.TextUtils.inflect("Role", !state.multiple) + "...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRemoveRoles()));
    }

    private void addEditRoleItem(Menu menu) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.setText("&Edit/View Role...");
        item.applyStyle();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditRole()));
    }

    private t3.utils.gui.StyledMenuItem addShowRoleItem(Menu menu, SelectionState state) {
        t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, 8);
        item.applyStyle();
        item.setText("Show &" + t3.utils.TextUtils.inflect("Role", !state.multiple));
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> showSelectedItems()));
        return item;
    }

    private void addSqlMigrationItems(Menu menu, SelectionState state, boolean addSeparator, boolean addSeparatorToEndOfMenu) {
        // Nothing is added, separators included, when neither direction is possible or the feature
        // is hidden, so callers never get a stray separator.
        if (!state.sqlToMongoEnabled && !state.mongoToSqlEnabled) return;
        if(!FeatureAccess.isVisible(Feature.SQL_MIGRATION)) return;
        if (addSeparator) {
            new MenuItem(menu, 2);
        }
        final t3.utils.gui.StyledMenuItem item = new t3.utils.gui.StyledMenuItem(menu, SWT.CASCADE);
        item.applyStyle();
        item.setText("&SQL Migration");
        // With edition "B" and no SQL migration feature, the cascade stays visible but is
        // disabled, with a tooltip naming the lowest edition that enables it. The submenu is still
        // built, so its two items keep their own enabled state.
        final boolean upgradeHint = this.edition.equals("B") && !FeatureAccess.hasFeature(Feature.SQL_MIGRATION);
        if(upgradeHint) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from Studio 3T " + Feature.SQL_MIGRATION.minimumEnablingEdition().displayString());
        }
        final Menu submenu = new Menu(menu);
        item.setMenu(submenu);

        final t3.utils.gui.StyledMenuItem migrateToSql = new t3.utils.gui.StyledMenuItem(submenu, 0);
        migrateToSql.applyStyle();
        migrateToSql.setText("SQL \u2192 MongoDB Migration");
        migrateToSql.addSelectionListener(new SqlToMongoMigrationListener(this));
        // Each direction is enabled on its own flag, so one can be greyed out while the other is
        // usable.
        migrateToSql.setEnabled(state.sqlToMongoEnabled);

        final t3.utils.gui.StyledMenuItem migrateToRdb = new t3.utils.gui.StyledMenuItem(submenu, 0);
        migrateToRdb.applyStyle();
        migrateToRdb.setText("MongoDB \u2192 SQL Migration");
        migrateToRdb.addSelectionListener(new MongoToSqlMigrationListener(this));
        migrateToRdb.setEnabled(state.mongoToSqlEnabled);

        if(addSeparatorToEndOfMenu) {
            new MenuItem(menu, 2);
        }
    }

    private void addItemActions(Menu menu, SelectionState state, boolean menu1, boolean menu2) {
        final Object focusedObject = getFocusedObject();
        // Item actions need a focused tree node whose connection exists and is writable; otherwise
        // nothing is added, including the separators.
        if(!(focusedObject instanceof TreeNode)) {
            return;
        }
        final TreeNode node = (TreeNode) focusedObject;
        final Connection connection = node.getConnection();
        if(connection == null || connection.isReadOnly()) {
            return;
        }

        // The flags place a separator before (menu1) or after (menu2) this block, so it can sit
        // between other groups without doubling separators.
        if (menu1) {
            // Style 2 is SWT.SEPARATOR.
            new MenuItem(menu, 2);
        }

        if(FeatureFlag.STARRED_ITEMS.isEnabled()) {
            // A null starred value counts as not starred.
            final boolean isStarred = node.getStarred() != null && node.getStarred();
            final t3.utils.gui.StyledMenuItem starMenu = new t3.utils.gui.StyledMenuItem(menu, 8);
            starMenu.setText(!isStarred ? "Add to Starred" : "Remove from Starred");
            starMenu.applyStyle();
            starMenu.addSelectionListener(new StarItemListener(this, node));
        }

        // Style 64 is SWT.CASCADE, so this item can carry the submenu.
        final t3.utils.gui.StyledMenuItem menuItem = new t3.utils.gui.StyledMenuItem(menu, 64);
        menuItem.applyStyle();
        menuItem.setText("Aliases / Notes");
        final Menu submenu = new Menu(menu);
        menuItem.setMenu(submenu);

        // Connection nodes get no alias or note items, but can still get labels when that flag is
        // on.
        final boolean unsupportedForTreeItem = focusedObject instanceof t3.utils.tree.ConnectionNode;
        if (FeatureFlag.ITEM_ALIASES.isEnabled()
                && !unsupportedForTreeItem && FeatureAccess.isVisible(Feature.ITEM_ALIAS)) {
            final t3.utils.gui.StyledMenuItem aliasItem = new t3.utils.gui.StyledMenuItem(submenu, 8);
            aliasItem.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
            aliasItem.applyStyle();
            aliasItem.addSelectionListener(new EditAliasListener(this, node));
            // "Remove Alias" and "Copy Alias" exist only when the node already has an alias.
            if (node.getAlias() != null) {
                final t3.utils.gui.StyledMenuItem removeAliasItem = new t3.utils.gui.StyledMenuItem(submenu, 8);
                removeAliasItem.setText("Remove Alias");
                removeAliasItem.applyStyle();
                removeAliasItem.addSelectionListener(new RemoveAliasListener(this));
                addActionItem(submenu, "Copy Alias", this::copyItemAlias);
            }
        }
        if (FeatureFlag.ITEM_ANNOTATIONS.isEnabled() && !unsupportedForTreeItem &&
                FeatureAccess.isVisible(Feature.ITEM_ANNOTATIONS)) {
            final t3.utils.gui.StyledMenuItem annotationItem = new t3.utils.gui.StyledMenuItem(submenu, 8);
            annotationItem.setText(node.getAnnotation() == null ? "Add Note" : "Edit Note");
            annotationItem.applyStyle();
            annotationItem.addSelectionListener(new EditNoteListener(this, node));
            // "Remove Note" and "Copy Note" exist only when the node already has a note.
            if (node.getAnnotation() != null) {
                final t3.utils.gui.StyledMenuItem removeAnnotationItem = new t3.utils.gui.StyledMenuItem(submenu, 8);
                removeAnnotationItem.setText("Remove Note");
                removeAnnotationItem.applyStyle();
                removeAnnotationItem.addSelectionListener(new RemoveNoteListener(this));
                addActionItem(submenu, "Copy Note", this::copyItemAnnotations);
            }
        }
        if (FeatureFlag.ITEM_LABELS.isEnabled()) {
            final t3.utils.gui.StyledMenuItem labelsItem = new t3.utils.gui.StyledMenuItem(submenu, 8);
            labelsItem.setText("Add Labels");
            labelsItem.applyStyle();
            labelsItem.addSelectionListener(new AddLabelsListener(this));
        }
        // The Aliases / Notes cascade is created before its children are known. It is disposed
        // when every flag or visibility check above added nothing, so an empty submenu is never
        // shown.
        if(submenu.getItemCount() == 0) {
            menuItem.dispose();
        }
        if (menu2) {
            new MenuItem(menu, 2);
        }
    }

    @Override
    protected void fillMenu(Menu menu1) {
        // The same Menu is refilled each time it opens, so the items from the last build are
        // disposed first; without this the new items would be appended after the old ones.
        final MenuItem[] menuItems = menu1.getItems();
        for(MenuItem item : menuItems) {
            item.dispose();
        }
        final Object[] rd = this.getSelectedData();

        // Only the first selected node decides which item group is built, so a mixed selection
        // gets the menu of whichever node comes first. Every element is cast to TreeNode, so the
        // selected data are expected to hold only tree nodes. An empty or null selection gets the
        // connect items instead.
        if (rd == null || rd.length == 0) {
            addConnectItems(menu1);
        } else {
            final TreeNode node = (TreeNode) rd[0];
            if (node instanceof t3.utils.tree.UserNode) {
                addCollectionItems(menu1);
            } else if (node instanceof t3.utils.tree.CollectionNode) {
                buildCollectionMenu(menu1);
            } else if (node instanceof t3.utils.tree.DatabaseNode) {
                buildTableMenu(menu1);
            } else if (node instanceof t3.utils.tree.ConnectionNode) {
                addDatabaseItems(menu1);
            } else if (node instanceof t3.utils.tree.ViewNode) {
                buildViewMenu(menu1);
            } else if (node instanceof t3.utils.tree.RoleNode) {
                addIndexItems(menu1);
            } else if (node instanceof t3.utils.tree.FunctionNode) {
                addSelectionItems(menu1);
            } else if (node instanceof t3.utils.tree.DirectConnectionNode) {
                addOpenDirectItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.ViewsFolder) {
                addCollectionListItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.CollectionsFolder) {
                addCollectionsItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.IndexesFolder) {
                addViewsItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.BucketsFolder) {
                addBucketsItems(menu1);
            } else if (node instanceof t3.utils.tree.BucketNode) {
                addBucketItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.FunctionsFolder) {
                addStoredFunctionItems(menu1);
            } else if (node instanceof t3.utils.tree.SchemaNode) {
                addSchemaItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.UsersFolder) {
                addObjectItems(menu1);
            } else if(node instanceof t3.utils.tree.IndexNode) {
                addIndexNodeItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.RolesFolder) {
                addRolesFolderItems(menu1);
            } else if(node instanceof t3.utils.tree.NamespaceNode) {
                addSecondaryOpenItems(menu1);
            } else if (node instanceof t3.utils.tree.CollectionHistoryNode) {
                addOpenCollectionHistoryItem(menu1);
            }
        }
        addGlobalItems(menu1, rd);
    }

    private void addOpenCollectionHistoryItem(Menu menu) {
        t3.utils.tree.CollectionHistoryNode item = (t3.utils.tree.CollectionHistoryNode) this.getSelectedObject();
        t3.utils.gui.StyledMenuItem mi = new t3.utils.gui.StyledMenuItem(menu, 0);
        mi.setText("Open Collection History");
        mi.applyStyle();
        mi.addSelectionListener(new OpenCollectionHistoryListener(this, item));
    }

    /**
     * Always appended after the node-specific items, whatever was selected.
     */
    private void addGlobalItems(Menu menu1, Object[] ln) {
        final List cons = this.getServerConnections();
        // Distinct connections behind the selection. Direct connection nodes and nodes without a
        // connection are left out, so the disconnect items below never count them; two nodes under
        // the same connection count once.
        final Set connections = Arrays.stream(ln)
                .filter(TreeNode.class::isInstance)
                .map(TreeNode.class::cast)
                .filter(d -> !(d instanceof t3.utils.tree.DirectConnectionNode))
                .map(TreeNode::getConnection)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        final t3.utils.gui.StyledMenuItem refreshItem = new t3.utils.gui.StyledMenuItem(menu1, 0);
        refreshItem.setText("&Refresh All");
        refreshItem.applyStyle();
        // Refresh All and Disconnect All depend only on open server connections, not on the
        // selection.
        refreshItem.setEnabled(!cons.isEmpty());
        ShortcutUtils.bind(refreshItem, Shortcut.CONNECTION_TREE_REFRESH_ALL);
        refreshItem.addSelectionListener(new RefreshAllListener(this));

        // Extension items go between Refresh All and the separator, ahead of the disconnect group.
        ConnectionMenuExtensions.getInstance().addItems(menu1, connections, ln);
        new MenuItem(menu1, 2);

        final t3.utils.gui.StyledMenuItem disconnect = new t3.utils.gui.StyledMenuItem(menu1, 0);
        // Exactly one selected connection reads "Disconnect"; zero or several read "Disconnect
        // Selected", and zero also disables the item below.
        disconnect.setText(connections.size() == 1 ? "Disconnect" : "Disconnect Selected");
        disconnect.applyStyle();
        disconnect.setEnabled(!connections.isEmpty());
        ShortcutUtils.bind(disconnect, Shortcut.CONNECTION_TREE_DISCONNECT);
        disconnect.addSelectionListener(new DisconnectSelectedListener(this));

        final t3.utils.gui.StyledMenuItem disconnectOthers = new t3.utils.gui.StyledMenuItem(menu1, 0);
        disconnectOthers.setText("Disconnect Others");
        disconnectOthers.applyStyle();
        // Enabled only when at least one selected connection exists and at least one other is
        // open. For example, with 3 server connections, selecting 1 enables it, while selecting
        // all 3 disables it.
        disconnectOthers.setEnabled(connections.size() > 0 && connections.size() < cons.size());
        disconnectOthers.addSelectionListener(new DisconnectOthersListener(this, cons, connections));

        final t3.utils.gui.StyledMenuItem disconnectItem = new t3.utils.gui.StyledMenuItem(menu1, 0);
        disconnectItem.setText("Disconnect All");
        disconnectItem.applyStyle();
        disconnectItem.setEnabled(!cons.isEmpty());
        disconnectItem.addSelectionListener(new DisconnectAllListener(this, cons));
    }

    /**
     * Disconnects the connections behind the current selection, then tells panels the connection
     * list changed.
     */
    final void refreshTree() {
        disconnectItems(getSelectedData());
        notifyPanels();
    }

    /**
     * Main panels are notified before secondary ones. The server connection list is fetched again
     * for each panel.
     */
    private void notifyPanels() {
        for (t3.eldanex.gui.panels.ViewListener panel : mainListeners) {
            panel.onConnectionsChanged(this.getServerConnections());
        }
        for (t3.eldanex.gui.panels.ViewListener panel : secondaryListeners) {
            panel.onConnectionsChanged(this.getServerConnections());
        }
    }

    public void refreshPanels() {
        notifyPanels();
    }

    public void closeMismatchedPanels(Connection connection, String name) {
        List<t3.eldanex.gui.panels.ViewListener> closableListeners = new ArrayList<>();
        for (t3.eldanex.gui.panels.ViewListener panel : mainListeners) {
            // A match result of -1 marks a panel whose connection and name do not fit the given
            // ones.
            if (panel.matchConnection(connection, name) == -1) {
                closableListeners.add(panel);
            }
        }
        for (t3.eldanex.gui.panels.ViewListener panel : secondaryListeners) {
            if (panel.matchConnection(connection, name) == -1) {
                closableListeners.add(panel);
            }
        }

        // Panels are disposed only after both sets have been walked, so no disposal runs while a
        // listener set is being iterated. Only aggregation editors and editor tabs are closed;
        // other mismatched listeners stay open.
        for (t3.eldanex.gui.panels.ViewListener panel : closableListeners) {
            if (panel instanceof t3.eldanex.gui.query.aggregation.AggregationEditor) {
                ((t3.eldanex.gui.query.aggregation.AggregationEditor) panel).getControl().dispose();
            } else if (panel instanceof t3.eldanex.gui.tabs.EditorTab) {
                ((t3.eldanex.gui.tabs.EditorTab) panel).getControl().dispose();
            }
        }
    }

    public void notifyItemChanged(Connection connection, t3.utils.tree.DatabaseNode database,
            t3.utils.tree.DatabaseChildNode child, String name) {
        changeListeners.forEach(listener -> listener.onItemChanged(connection, database, child, name));
    }

    public void notifyItemSelected(TreeNode node) {
        if (node instanceof t3.utils.tree.DatabaseNode) {
            t3.utils.tree.DatabaseNode database = (t3.utils.tree.DatabaseNode) node;
            // A database selection passes null as the child name. Nodes that are neither databases
            // nor database children notify nobody.
            selectionListeners.forEach(listener -> listener.onItemSelected(database.getConnection(), database.getName(), null));
        } else if (node instanceof t3.utils.tree.DatabaseChildNode) {
            t3.utils.tree.DatabaseChildNode child = (t3.utils.tree.DatabaseChildNode) node;
            selectionListeners.forEach(listener -> listener.onItemSelected(child.getConnection(), child.getDatabaseName(), child.getName()));
        }
    }

    private void disconnectItem(Object object) {
        disconnectItems(new Object[] { object });
    }

    // Direct connections are left connected.
    private void disconnectItems(Object[] items) {
        // Collecting into a set disconnects each shared connection once, even when several
        // selected nodes belong to it.
        Arrays.stream(items).filter(TreeNode.class::isInstance).map(TreeNode.class::cast)
        .filter(d -> !(d instanceof t3.utils.tree.DirectConnectionNode))
        .map(TreeNode::getConnection).collect(Collectors.toSet()).forEach(appWindow.getConnectionManager()::disconnect);
    }

    /**
     * Every connection in the list that is not in remain is disconnected, and panels are notified
     * once at the end, even when nothing was disconnected.
     */
    private void disconnectExcept(List connections, Set remain) {
        for (final Connection c : (List<Connection>)connections) {
            if (!remain.contains(c)) {
                appWindow.getConnectionManager().disconnect(
                        c);
            }
        }
        notifyPanels();
    }
}
