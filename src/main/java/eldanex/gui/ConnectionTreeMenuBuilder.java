package eldanex.gui;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;
import t3.utils.Feature;
import t3.utils.FeatureAccess;
import t3.utils.connman.Connection;
import t3.utils.j.ActionNode;
import t3.utils.j.Collection2;
import t3.utils.j.CollectionTarget;
import t3.utils.j.ConnectionItem;
import t3.utils.j.ConnectionNode;
import t3.utils.j.Function2;
import t3.utils.j.GridFsBucket;
import t3.utils.j.Index;
import t3.utils.j.IndexNode;
import t3.utils.j.ReplicaMemberItem;
import t3.utils.j.ReplicaSetItem;
import t3.utils.j.RoleItem;
import t3.utils.j.ShardItem;
import t3.utils.j.StatsNode;
import t3.utils.j.UserItem;
import t3.utils.j.View;
import t3.utils.j.WindowsServiceItem;
import t3.utils.j.a.AggregationItem;
import t3.utils.j.a.CollectionIndex;
import t3.utils.j.a.CollectionItem;
import t3.utils.j.a.CollectionRelated;
import t3.utils.j.a.EditableItem;
import t3.utils.j.a.GridFsItem;

/**
 * The tree of open connections.
 */
public final class ConnectionTreeMenuBuilder
        extends t3.utils.j.NavigatorPart
        implements t3.utils.an.NavigationHandler {

    final AppWindow appWindow;
    private final SelectionChecker menuStateFactory = new SelectionChecker();
    private CopyBuffer copyBuffer = new CopyBuffer();
    private StatsNode statsNode = null;
    t3.utils.gui.InfoPopup statsPopup = null;

    private final String edition = t3.utils.prefs.Preferences.getInstance().get(t3.utils.ad.a.PreferenceKey.GlobalToolbar);

    /**
     * The dark theme uses one icon on every platform. Otherwise macOS and the rest get their own
     * variant.
     */
    Image annotationImage = t3.utils.gui.icons.IconLoader.getImage(t3.utils.gui.theming.ThemeManager.CURRENT.isDark()
            ? t3.utils.gui.icons.ButtonKind.ElementAnnotation : t3.utils.Platform.isMac()
            ? t3.utils.gui.icons.ButtonKind.ElementAnnotationMac : t3.utils.gui.icons.ButtonKind.ElementAnnotationWin);
    Rectangle annotationBounds = annotationImage.getBounds();

    /**
     * LinkedHashSet keeps registration order for notification and ignores a listener that is added
     * twice.
     */
    private final Set<t3.eldanex.gui.c.ViewListener> mainListeners = new LinkedHashSet<>();
    private final Set<t3.eldanex.gui.c.ViewListener> secondaryListeners = new LinkedHashSet<>();

    private final Set<t3.eldanex.gui.c.ViewListener> connectionListeners = new LinkedHashSet<>();
    private final Set<t3.eldanex.gui.c.ViewListener> itemListeners = new LinkedHashSet<>();

    /**
     * A view is registered for both connection and item events, and removeView drops it from both.
     */
    public void registerView(final t3.eldanex.gui.c.ViewListener listener) {
        connectionListeners.add(listener);
        itemListeners.add(listener);
    }

    public void addMainListener(final t3.eldanex.gui.c.ViewListener listener) {
        mainListeners.add(listener);
    }

    public void addSecondaryListener(final t3.eldanex.gui.c.ViewListener listener) {
        secondaryListeners.add(listener);
    }

    public void removeMainListener(final t3.eldanex.gui.c.ViewListener listener) {
        mainListeners.remove(listener);
    }

    public void removeSecondaryListener(final t3.eldanex.gui.c.ViewListener listener) {
        secondaryListeners.remove(listener);
    }

    public void removeView(final t3.eldanex.gui.c.ViewListener listener) {
        connectionListeners.remove(listener);
        itemListeners.remove(listener);
    }

    private static final String openConnectionsTreeKey = "OpenConnectionsTree";

    public static ConnectionTreeMenuBuilder getInstance(
            final Composite composite,
            final AppWindow appWindow) {
        final t3.utils.an.SavedViewState savedState =
                t3.utils.an.ViewStateRegistry.getInstance().find(openConnectionsTreeKey);
        // These keys must match the ones read by the restoring constructor below.
        final t3.utils.an.ParamMap params = new t3.utils.an.ParamMap(
                "parent", composite,
                "appWindow", appWindow);
        var instance = (ConnectionTreeMenuBuilder) t3.utils.an.NavigationHandler.restore(
                ConnectionTreeMenuBuilder.class, savedState, params);
        // Only a freshly built tree runs initializeView. A restored instance gets its state from
        // restoreState instead.
        if (instance == null) {
            instance = new ConnectionTreeMenuBuilder(composite, appWindow);
            instance.initializeView();
        }
        return instance;
    }

    private final String connectionTreeName = "connectionTree";

    private ConnectionTreeMenuBuilder(
            final Composite composite,
            final AppWindow appWindow) {
        super(composite);
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        // Only the horizontal bar is hidden. Long labels are clipped rather than scrolled.
        Optional.ofNullable(tree.getHorizontalBar())
                .ifPresent(bar -> bar.setVisible(false));
        ((SortableTreeViewer) viewer).setSortOrder(SortOrder.INSERTION_ORDER);
        // Must be set before buildMenuActions. The method references there evaluate
        // appWindow.getActions() when they are bound, so a null appWindow would fail at
        // construction.
        this.appWindow = appWindow;
        final t3.utils.shortcut.ShortcutTable shortcuts = buildMenuActions();
        t3.utils.shortcut.ShortcutListeners.attach(tree, shortcuts);
        tree.addTreeListener(new ConnectionTreeExpandListener(this));
        tree.addMouseListener(new ConnectionTreeMouseListener(this));
        tree.addFocusListener(new ConnectionTreeFocusListener(this));
        tree.addSelectionListener(new ConnectionTreeSelectionListener(this));
        tree.addMouseTrackListener(new ConnectionTreeHoverListener(this));

        tree.addMouseMoveListener(event -> {
            final TreeItem item = tree.getItem(new Point(event.x, event.y));
            final var o = item == null ? null : item.getData();
            // Identity check: moving onto any other item, or onto empty space (o is null), closes
            // the open stats popup. Moving within the same node keeps it.
            if (statsNode != o) {
                closeStatsPopup();
            }
        });
        // Items can be dragged out as text for either a copy or a move drop.
        final int i = DND.DROP_COPY | DND.DROP_MOVE;
        final var transfers = new Transfer[]{TextTransfer.getInstance()};
        viewer.addDragSupport(i, (Transfer[]) transfers,
                new ConnectionTreeDragListener(this, t3.utils.DragFormats.TREE_ITEMS, this::getSelectedItems));

        // Draws the annotation icon behind the label of annotated items.
        tree.addListener(SWT.PaintItem, event -> {
            final Object data = event.item.getData();
            // The pattern variable shadows the statsNode field. Inside this block it means the
            // painted item, not the node whose popup is open.
            if (data instanceof StatsNode statsNode && statsNode.getAnnotation() != null) {
                final int linuxMargin = 15;
                // The icon starts right after the label's paint area. Linux adds a 15 px gap.
                final int x = event.x + event.width + (t3.utils.Platform.isLinux() ? linuxMargin : 0);
                // Centers the icon vertically. For example, a 20 px row with a 16 px icon gives y
                // + 2. If the icon is taller than the row, Math.max pins it to the row top instead
                // of a negative offset.
                final int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationImage, x, y);
            }
        });
        // On macOS, scrolling by bar or wheel closes the stats popup, so it doesn't stay behind at
        // a stale position, and repaints the tree so the annotation icons are redrawn.
        if (t3.utils.Platform.isMac()) {
            ScrollBar verticalBar = tree.getVerticalBar();
            if (verticalBar != null) {
                verticalBar.addListener(SWT.Selection, this::onTreeRedraw);
            }
            ScrollBar horizontalBar = tree.getHorizontalBar();
            if (horizontalBar != null) {
                horizontalBar.addListener(SWT.Selection, this::onTreeRedraw);
            }
            tree.addListener(SWT.MouseWheel, this::onTreeRedraw);
        }

        WindowRefresher.register(appWindow);
        t3.utils.a.TreeSupport.install(tree);
    }

    private void onTreeRedraw(final Event event) {
        closeStatsPopup();
        tree.redraw();
    }

    private t3.utils.shortcut.ShortcutTable buildMenuActions() {

        final t3.utils.shortcut.ShortcutTable shortcuts = new t3.utils.shortcut.ShortcutTable();
        // Several bindings share one shortcut. Each enabledWhen tests a different selected type,
        // so the same key drops or copies whatever kind of item is selected.
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_DROP)
                .enabledWhen(() -> getSelectedObject() instanceof Collection2 && getCollectionMenuState().canDrop)
                .perform(appWindow.getActions()::dropCollection);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_DROP)
                .enabledWhen(() -> getSelectedObject() instanceof View && getViewMenuState().canDrop)
                .perform(appWindow.getActions()::dropView);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_DATABASE_DROP)
                .enabledWhen(() -> getSelectedObject() instanceof ConnectionNode && getTableMenuState().canDrop)
                .perform(appWindow.getActions()::dropDatabase);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_INDEX_DROP)
                .enabledWhen(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canDrop)
                .perform(appWindow.getActions()::dropIndex);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_GRIDFS_DROP)
                .enabledWhen(() -> getSelectedObject() instanceof GridFsBucket && getFunctionMenuState().canDrop)
                .perform(appWindow.getActions()::dropBucket);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_CLEAR)
                .perform(this::clearCollection);

        shortcuts.bind(t3.utils.shortcut.Shortcut.CONNECTION_TREE_REFRESH_ALL)
                .perform(this::closeSelectedItem);
        shortcuts.bind(t3.utils.shortcut.Shortcut.CONNECTION_TREE_REFRESH_SELECTED_ITEM)
                .perform(() -> {
                    // Checked in this order. When more than one flag is set, connection refresh
                    // wins over database, database over collection, and collection over group.
                    final MenuState menuState = getMenuState();
                    if (menuState.refreshConnection) {
                        openSelectedItem();
                    } else if (menuState.refreshDatabase) {
                        refreshSelectedDatabase();
                    } else if (menuState.refreshCollection) {
                        refreshSelectedCollection();
                    } else if (menuState.refreshGroup) {
                        refreshSelectedGroup();
                    }
                });
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_DATABASE_COPY_DATABASES)
                .enabledWhen(() -> getSelectedObject() instanceof ConnectionNode
                        && getTableMenuState().canCopyDatabases)
                .perform(this::copyDatabases);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof t3.utils.j.a.CollectionItem
                        && getCollectionsSelectionState().canCopy)
                .perform(this::copyCollectionGroup);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_GRIDFS_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof t3.utils.j.a.GridFsItem
                        && getBucketsSelectionState().canCopy)
                .perform(this::copyBucketGroup);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof t3.utils.j.a.CollectionIndex
                        && getViewsSelectionState().canCopy)
                .perform(this::copyViewGroup);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof Function2
                        && getItemSelectionState().canCopy)
                .perform(this::copySystemCollections);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof Collection2
                        && getCollectionMenuState().canCopy)
                .perform(this::copyCollections);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_COLLECTION_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof View
                        && getViewMenuState().canCopy)
                .perform(this::copyViews);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_INDEX_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canCopy)
                .perform(this::copyIndexes);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_GRIDFS_COPY)
                .enabledWhen(() -> getSelectedObject() instanceof GridFsBucket
                        && getFunctionMenuState().canCopy)
                .perform(this::copyBuckets);
        shortcuts.bind(t3.utils.shortcut.Shortcut.CONNECTION_TREE_COPY_NAME)
                .perform(this::copySelectedNames);
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_DATABASE_PASTE_DATABASES)
                .perform(this::pasteCopiedItem);
        shortcuts.bind(t3.utils.shortcut.Shortcut.CONNECTION_TREE_DISCONNECT)
                .perform(this::refreshTree);

        shortcuts.bind(t3.utils.shortcut.Shortcut.GENERAL_EXPAND)
                .perform(() -> t3.utils.aq.TreeExpander.expand(viewer, false));
        shortcuts.bind(t3.utils.shortcut.Shortcut.GENERAL_EXPAND_RECURSIVELY)
                .perform(() -> t3.utils.aq.TreeExpander.expand(viewer, true));
        shortcuts.bind(t3.utils.shortcut.Shortcut.GENERAL_COLLAPSE)
                .perform(() -> t3.utils.aq.TreeExpander.collapse(viewer, false));
        shortcuts.bind(t3.utils.shortcut.Shortcut.GENERAL_COLLAPSE_RECURSIVELY)
                .perform(() -> t3.utils.aq.TreeExpander.collapse(viewer, true));
        shortcuts.bind(t3.utils.shortcut.Shortcut.MAIN_MENU_INDEX_EDIT)
                .enabledWhen(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canEdit)
                .perform(appWindow.getActions()::editIndex);
        return shortcuts;
    }

    /**
     * Restores the tree from saved view state.
     */
    private ConnectionTreeMenuBuilder(final ViewMemento memento,
            final t3.utils.an.ParamMap params) {
        // The parameter keys match those built in getInstance. The saved state is applied only
        // after the full constructor has wired up the tree.
        this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"));
        this.restoreState(memento);
    }

    /**
     * Checks whether any of the given indexes is connected.
     *
     * @param selectedIndexes the indexes to check.
     * @return true if any of the {@link Index} items is connected, otherwise false.
     */
    static boolean anyConnected(final List selectedIndexes) {
        for (final var index : (List<Index>) selectedIndexes) {
            if (index.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the first item of the menu its default item.
     */
    private static void setDefaultMenuItem(final Menu menu) {
        // A disposed or empty menu is left unchanged, with no default item.
        if (t3.utils.swt.DisplayUtils.isDisposed(menu)) {
            return;
        }

        final var itemCount = menu.getItemCount();
        if (itemCount == 0) {
            return;
        }

        menu.setDefaultItem(menu.getItem(0));
    }

    public void refreshAll(final boolean focus) {
        // The viewer is refreshed before the window and tree state are refreshed, so the later
        // steps see the current items.
        viewer.refresh();
        if (focus) {
            viewer.getTree().setFocus();
        }
        refreshWindow();
        refreshTreeState();
    }

    private void handleMouseClick(final MouseEvent event) {
        final TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item == null) {
            if (statsNode != null) {
                closeStatsPopup();
            }
            return;
        }

        final Object data = item.getData();
        // Clicking the node whose popup is already open keeps that popup and skips another stats
        // load.
        if (statsNode == data) {
            return;
        }

        closeStatsPopup();

        if (data instanceof final StatsNode node) {
            if (node.hasStats()) {
                final Control focusControl = tree.getDisplay().getFocusControl();

                statsNode = node;
                // The popup is anchored at the click point converted to display coordinates. Its
                // refresh action reloads with wipe set. Its close callback is the only place where
                // statsNode and statsPopup are reset, so closeStatsPopup relies on it.
                statsPopup = new t3.utils.gui.InfoPopup(tree.toDisplay(event.x, event.y), tree.getShell(), tree,
                        () -> retrieveStats(true), () -> {
                            statsNode = null;
                            statsPopup = null;
                        }, true, true, null);
                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);

                retrieveStats(false);

                // On Linux the new popup can take focus, so focus is handed back to the control
                // that had it, in a later UI cycle.
                if (t3.utils.Platform.isLinux() && focusControl != null) {
                    t3.utils.swt.DisplayUtils.runLater(focusControl, (Runnable) focusControl::setFocus);
                }
            }
        }
    }

    private void retrieveStats(final boolean wipe) {
        final t3.utils.gui.InfoPopup popup = statsPopup;
        // The popup captured here is compared again on the UI thread. If the user has meanwhile
        // closed this popup or opened another, the stats belong to a stale popup and are dropped
        // rather than written into the new one.
        statsNode.loadStats((final StyledString string) -> {
            if (tree.isDisposed()) {
                return;
            }
            // loadStats hands its result back through this callback, and the popup may only be
            // touched on the display thread. The disposed check above avoids calling getDisplay on
            // a disposed tree.
            tree.getDisplay().asyncExec(() -> {
                if (statsPopup != popup) {
                    return;
                }
                if (statsPopup == null || statsPopup.isDisposed()) {
                    return;
                }
                statsPopup.setStyledText(string);
            });
        }, wipe);
    }

    /**
     * This does not clear statsNode or statsPopup itself. The close callback registered in
     * handleMouseClick does that.
     */
    public void closeStatsPopup() {
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    public void pasteCopiedItem() {

        // The feature gate runs before usage is logged. Once it passes, the paste is logged even
        // when nothing is selected.
        if (!FeatureAccess.ensureAvailable(tree.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        t3.utils.at.UsageTracker.INSTANCE.logCopyAndPasteItemBetweenConnections();

        final Object o = getSelectedObject();
        if (o == null) {
            return;
        }

        final CopyService copyService = appWindow.getCopyService();
        // The first matching branch wins. If a selection is an instance of more than one of these
        // types, moving branches changes which paste runs.
        if (o instanceof ConnectionItem) {
            pasteConnection((ConnectionItem) o, copyService);
        } else if (o instanceof ConnectionNode) {
            pasteDatabase((ConnectionNode) o, copyService);
        } else if (o instanceof CollectionItem) {
            pasteCollectionItem((CollectionItem) o, copyService);
        } else if (o instanceof GridFsItem) {
            pasteGridFsItem((GridFsItem) o);
        } else if (o instanceof CollectionIndex) {
            pasteCollectionIndex((CollectionIndex) o, copyService);
        } else if (o instanceof CollectionRelated) {
            pasteCollectionRelated((CollectionRelated) o, copyService);
        } else if (o instanceof Collection2) {
            pasteCollection((Collection2) o, copyService);
        } else if (o instanceof IndexNode) {
            pasteIndexNode((IndexNode) o, copyService);
        }
    }

    private void pasteConnection(final ConnectionItem connection, final CopyService copyService) {

        if (!getDatabaseSelectionState().canPaste) {
            return;
        }

        // Buffered databases take precedence. Buffered collections are only pasted onto a
        // connection when no databases are buffered.
        if (copyBuffer.hasDatabases()) {
            boolean hasUsers = false;
            final var iterator = ((LinkedList<ConnectionNode>) copyBuffer.databases).iterator();

            // Stops at the first database that has users on the source or the target, so the
            // confirmation is asked at most once per paste. Each database can cost up to two user
            // queries.
            while (iterator.hasNext()) {
                final ConnectionNode database = iterator.next();

                final boolean sourceHasUsers = hasUsers(database.getConnection(), database.getName());
                final boolean targetHasUsers = hasUsers(connection.getConnection(), database.getName());

                if (sourceHasUsers || targetHasUsers) {
                    hasUsers = true;
                    break;
                }
            }

            // If the user declines, nothing is pasted.
            if (hasUsers) {
                if (!t3.utils.gui.a.ConfirmDialog.confirm(AppWindow.getShell(),
                        "Copy Databases", "Please note that users and roles will not be copied.",
                        "CopyDataBasesBetweenServersWithoutUsersAndRoles")) {
                    return;
                }
            }
            copyService.paste(connection, copyBuffer.databases);
        } else if (copyBuffer.hasCollections()) {
            copyService.paste(copyBuffer.collections, connection);
        }
    }

    private void pasteDatabase(final ConnectionNode database, final CopyService copyService) {

        if (!getTableMenuState().canPaste) {
            return;
        }

        // Priority when the buffer holds several kinds: databases, then collections, buckets,
        // views, related items. Only the first buffered database is pasted onto a database.
        if (copyBuffer.hasDatabases()) {
            copyService.paste((ConnectionNode) copyBuffer.databases.getFirst(), database, CopyOptions.defaults());
        } else if (copyBuffer.hasCollections()) {
            copyService.paste(copyBuffer.collections, null, database);
        } else if (copyBuffer.hasBuckets()) {
            pasteGridFsFiles(database);
        } else if (copyBuffer.hasViews()) {
            copyService.paste(null, copyBuffer.views, database);
        } else if (copyBuffer.hasRelatedItems()) {
            copyService.paste(copyBuffer.relatedItems, null, database);
        }
    }

    private void pasteCollectionItem(final CollectionItem item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getCollectionsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasCollections()) {
            copyService.paste(copyBuffer.collections, null, database);
        }
    }

    private void pasteGridFsItem(final GridFsItem item) {
        final ConnectionNode database = item.getDatabase();

        if (!getBucketsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasBuckets()) {
            pasteGridFsFiles(database);
        }

    }

    private void pasteCollectionIndex(final CollectionIndex item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getViewsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasViews()) {
            copyService.paste(null, copyBuffer.views, database);
        }
    }

    private void pasteCollectionRelated(final CollectionRelated item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getCollectionListState().canPaste) {
            return;
        }

        if (copyBuffer.hasRelatedItems()) {
            copyService.paste(copyBuffer.relatedItems, null, database);
        }
    }

    private void pasteCollection(final Collection2 collection, final CopyService copyService) {

        if (!getCollectionMenuState().canPaste) {
            return;
        }

        // Buffered indexes take precedence over collections. The tree is expanded afterwards so
        // the pasted indexes show under the collection.
        if (copyBuffer.hasIndexes()) {
            copyService.paste(copyBuffer.indexes,
                    new CollectionTarget(collection.getConnection(), collection.getDatabaseName(),
                            collection.getName(), CollectionTypes.of(collection)));
            t3.utils.at.UsageTracker.INSTANCE.logIndexPaste();
            t3.utils.aq.TreeExpander.expand(viewer, false);
        } else {
            copyService.paste(copyBuffer.collections, collection);
        }
    }

    private void pasteIndexNode(final IndexNode indexNode, final CopyService copyService) {
        final Collection2 collection = indexNode.getCollection();

        // Unlike the other paste targets, the check here also receives the copy buffer, so pasting
        // onto an index node depends on what has been copied.
        if (!menuStateFactory.check(SelectionSet.of(getSelectedData()), copyBuffer).canPaste) {
            return;
        }

        if (copyBuffer.hasIndexes()) {
            copyService.paste(copyBuffer.indexes, new CollectionTarget(collection.getConnection(),
                    collection.getDatabaseName(), collection.getName(), CollectionTypes.of(collection)));
            t3.utils.at.UsageTracker.INSTANCE.logIndexPaste();
        } else {
            copyService.paste(copyBuffer.collections, collection);
            t3.utils.aq.TreeExpander.expand(viewer, false);
        }
    }

    private boolean hasUsers(final Connection connection, final String databaseName) {
        // A missing connection or database name counts as having no users.
        if (connection == null || databaseName == null) {
            return false;
        }
        try {
            final List list = appWindow.getServices().getUserService().getUsers(connection, databaseName);
            return list != null && !list.isEmpty();
        } catch (final Exception e) {
            Logger.error(String.format("Get users from [%s] connection, [%s] database.\n", connection, databaseName) + e);
            return false;
        }
    }

    private void pasteGridFsFiles(final ConnectionNode database) {

        final List toAppend = new ArrayList<>();
        // A GridFS bucket is stored as two collections. For bucket "fs" these are "fs.files" and
        // "fs.chunks". A bucket is copied only when both are found, and the two are always added
        // as a pair.
        for (final GridFsBucket bucket : (List<GridFsBucket>) copyBuffer.buckets) {
            final Collection2 files = bucket.getDatabase().findCollection(bucket.getName() + ".files");
            final Collection2 chunks = bucket.getDatabase().findCollection(bucket.getName() + ".chunks");

            if (files != null && chunks != null) {
                toAppend.add(files);
                toAppend.add(chunks);
            }
        }

        // Nothing is pasted when no bucket had both collections.
        if (!toAppend.isEmpty()) {
            appWindow.getCopyService().paste(toAppend, null, database);
        }
    }

    private void clearCollection() {
        final Object selected = getSelectedObject();
        if (selected instanceof Collection2) {
            appWindow.getActions().clearCollection();
        }
    }

    public t3.eldanex.gui.y.ItemEditor createItemEditor() {
        final Object o = getSelectedObject();
        // Functions get an editor only when editable. Any other type returns null, which means no
        // editor.
        if (o instanceof Function2) {
            final var function = (Function2) o;
            if (function.isEditable()) {
                return ItemEditors.create(appWindow, function);
            }
        } else if (o instanceof EditableItem
                || o instanceof ShardItem) {
            return ItemEditors.create(appWindow, o);
        }
        return null;
    }

    @Override
    public void openSelectedItem2() {
        final Object o = getSelectedObject();
        if (o == null) {
            return;
        }
        openItem(o);
    }

    /**
     * Open the given item.
     * @param o is the item to open.
     */
    @Override
    protected void openItem(final Object o) {
        if (o == null) {
            return;
        }

        // Functions, collections and views fall through to IntelliShell when their handler returns
        // false.
        if (o instanceof final Function2 function) {
            if (handleSystemCollectionAction(function)) {
                return;
            }
        } else if (o instanceof Collection2) {
            if (openCollection((Collection2) o)) {
                return;
            }
        } else if (o instanceof View) {
            if (openView((View) o)) {
                return;
            }
        } else if (o instanceof ConnectionNode
                || o instanceof ConnectionItem
                || o instanceof ReplicaSetItem
                || o instanceof AggregationItem) {
            viewer.setExpandedState(o, true);
            return;
        } else if (o instanceof Index) {
            appWindow.openIndex(o);
            return;
        } else if (o instanceof IndexNode) {
            appWindow.openIndexNode(o);
            return;
        } else if (o instanceof final ActionNode actionNode) {
            appWindow.getActions().open(actionNode.getTarget());
            return;
        } else if (o instanceof ReplicaMemberItem) {
            openIntelliShellAt(o);
            return;
        } else if (o instanceof GridFsBucket
                && FeatureAccess.isAvailable(Feature.GRIDFS_TAB)) {
            openItem2(o);
            return;
        } else if (o instanceof ShardItem) {
            applySelectedNames();
            return;
        } else if (o instanceof UserItem
                && FeatureAccess.isAvailable(Feature.USERS_TAB)) {
            appWindow.openUsersTab();
            return;
        } else if (o instanceof RoleItem
                && FeatureAccess.isAvailable(Feature.ROLES_TAB)) {
            appWindow.openRolesTab();
            return;
        } else if (o instanceof WindowsServiceItem) {
            return;
        }
        // Fallback for every item not handled above, including unmatched types.
        openIntelliShellAt(o);
    }
}
