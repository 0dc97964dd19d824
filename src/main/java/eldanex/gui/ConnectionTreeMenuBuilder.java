/*
 * Runs the context menus, keyboard shortcuts and the open, copy, paste, drop and admin actions of
 * the connection tree, turning the selected tree nodes into targets for the application window and
 * its services. fillMenu disposes the old items, picks one builder by the kind of the first
 * selected node, and then appends the refresh and disconnect items for every selection. Copy
 * actions replace copyBuffer with a fresh buffer and paste actions read it, so what was copied
 * last decides both which paste items appear and what a paste does. Panels registered in four
 * listener sets hear about connection, item and selection changes. The list of open servers, with
 * whether each is expanded, is written to and read back from a state map.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;
import com.mongodb.connection.ClusterConnectionMode;
import org.apache.commons.collections.CollectionUtils;
import org.bson.Document;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.sharing.ui.ExportFeature;
import app.utils.document.DocumentNode2;
import t3.datamasking.Notification;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.editors.DialogUtils;
import t3.eldanex.gui.editors.ItemEditor;
import t3.eldanex.gui.intellishell.ShellOperation;
import t3.eldanex.gui.search.SearchLauncher;
import t3.eldanex.gui.telemetry.Telemetry;
import t3.eldanex.gui.telemetry.UsageEvent;
import t3.eldanex.gui.users.PrincipalDialog;
import t3.eldanex.gui.users.roles.RoleDialog;
import t3.eldanex.gui.users.roles.RoleDialogMode;
import t3.utils.AppInfo;
import t3.utils.ByteFormatter;
import t3.utils.ClipboardUtil;
import t3.utils.Feature;
import t3.utils.FeatureFlags;
import t3.utils.MultiValueMap;
import t3.utils.Selections.CollectionStatistics;
import t3.utils.StateNode;
import t3.utils.analytics.Analytics;
import t3.utils.auth.model.PrincipalType;
import t3.utils.auth.model.RoleData;
import t3.utils.auth.model.UserData;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.ExportUriDialog;
import t3.utils.connman.ViewDefinition;
import t3.utils.connman.capability.ConnectionCapability;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.connman.config.ConnectionProxyConfig;
import t3.utils.connman.hosts.HostInfo;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportItemFactory;
import t3.utils.export.ui.wizard.ExportListModel;
import t3.utils.export.ui.wizard.ExportWizardModel;
import t3.utils.export.ui.wizard.format.ExportFormat;
import t3.utils.export.wizard.pages.ExportWizardDialog;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.TextMenuItem;
import t3.utils.gui.dialogs.ErrorDialogs;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.gui.dialogs.NoteDialog;
import t3.utils.gui.icons.ButtonKind;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.selection.ExportSelectionDialog;
import t3.utils.prefs.Preferences;
import t3.utils.prefs.ViewMode;
import t3.utils.query.command.AggregateQuery;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.swt.SwtUtils;
import t3.utils.analytics.UsageTracker;
import t3.utils.tree.ActionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionGroup;
import t3.utils.tree.ServerNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.SystemCollection;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.Index;
import t3.utils.tree.IndexEntry;
import t3.utils.tree.IndexNode;
import t3.utils.tree.StatsNode;
import t3.utils.tree.NamespaceItem;
import t3.utils.tree.NavigatorPart;
import t3.utils.tree.ReplicaMemberItem;
import t3.utils.tree.ReplicaSetItem;
import t3.utils.tree.RoleItem;
import t3.utils.tree.RootNode;
import t3.utils.tree.ShardItem;
import t3.utils.tree.TreeContentProvider;
import t3.utils.tree.UserItem;
import t3.utils.tree.View;
import t3.utils.tree.InfoNode;
import t3.utils.tree.folders.CollectionIndex;
import t3.utils.tree.folders.CollectionItem;
import t3.utils.tree.folders.CollectionRelated;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.GridFsItem;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The tree of open connections in the main window's left panel, with its context menus. Each node
 * kind has a get...MenuState method that turns the current selection into a MenuState of show/can
 * flags, and a build.../add...Items method that adds the items for the flags that are set. Each add
 * method appends its item to the given menu, so the call order sets the menu order; every listener
 * gets this builder, so it acts on the current tree selection. Connection, change and selection
 * events are passed on to registered panels, and the tree's state is saved and restored with the
 * session. Almost every action reads the current tree selection and returns without doing
 * anything when that selection has the wrong size.
 */
public final class ConnectionTreeMenuBuilder extends NavigatorPart
        implements NavigationHandler, t3.utils.events.ConnectionEventListener {

    /**
     * The window that every action goes through: its actions, services, workspace tabs, copy
     * service and connection manager. It is assigned in the constructor before buildMenuActions
     * runs, because those bindings evaluate appWindow.getActions() at the moment they are bound.
     */
    final AppWindow appWindow;
    /**
     * Computes the menu states for index, user, role and folder nodes, and answers the selection
     * checks used by the get...State methods (areConnected, shareConnection, isValidSelection,
     * allSameConnection, allSameKind). getFilterModel returns this same instance.
     */
    private final SelectionChecker menuStateFactory = new SelectionChecker();
    /**
     * Paste flags are computed from what this buffer holds at the moment the menu state is built.
     * One buffer per builder. Both paste items read it while the menu is being built, so their
     * labels and enabled state show what it holds at that moment.
     * Shared by all the state methods: entries, items, cut and the canPaste* checks all decide
     * whether paste items appear.
     */
    private CopyBuffer copyBuffer = new CopyBuffer();
    /**
     * The node whose stats popup is open, or null. The mouse handlers compare it by identity with
     * the node under the pointer, so moving within that node's row keeps the popup and moving
     * anywhere else closes it.
     */
    private StatsNode statsNode = null;
    /**
     * The open stats popup. The close callback given when it is created in handleMouseClick sets
     * this field and statsNode back to null, and retrieveStats compares against it to drop results
     * that arrive late.
     */
    t3.utils.gui.InfoPopup statsPopup = null;

    /**
     * Read once when the builder is made. When it equals "B" and AppInfo.hasFeature is false for a
     * tool, that tool's menu item is still added but disabled, with a tooltip naming the feature's
     * minimum enabling edition.
     */
    private final String edition = t3.utils.prefs.Preferences.getInstance().get(t3.utils.prefs.keys.PreferenceKey.GlobalToolbar);

    /**
     * The dark-theme icon takes precedence over the platform choice. On a light theme macOS gets
     * its own variant and every other system gets the Win variant. The icon is chosen once, when
     * the builder is created.
     */
    Image annotationImage = t3.utils.gui.icons.IconLoader.getImage(t3.utils.gui.theming.ThemeManager.CURRENT.isDark()
            ? t3.utils.gui.icons.ButtonKind.ElementAnnotation : t3.utils.OperatingSystem.isMac()
            ? t3.utils.gui.icons.ButtonKind.ElementAnnotationMac : t3.utils.gui.icons.ButtonKind.ElementAnnotationWin);
    /**
     * Only its height is read, by the PaintItem listener, to centre the icon vertically in a row.
     */
    Rectangle annotationBounds = annotationImage.getBounds();

    /**
     * LinkedHashSet keeps registration order for notification and ignores a listener that is added
     * twice.
     * Insertion-ordered sets: panels are notified in the order they registered, and a panel
     * registered twice is notified once.
     */
    private final Set<t3.eldanex.gui.panels.ViewListener> mainListeners = new LinkedHashSet<>();
    /**
     * Notified after every main listener in notifyPanels, and searched after the main listeners in
     * closeMismatchedPanels.
     */
    private final Set<t3.eldanex.gui.panels.ViewListener> secondaryListeners = new LinkedHashSet<>();
    // The two sets a registered view joins. One piece named them connectionListeners and
    // itemListeners, another changeListeners and selectionListeners; they are the same two sets.
    private final Set<t3.eldanex.gui.panels.ViewListener> changeListeners = new LinkedHashSet<>();
    /**
     * changeListeners receive onItemChanged from notifyItemChanged, and selectionListeners receive
     * onItemSelected from notifyItemSelected. registerView and removeView always act on both sets,
     * and notifyPanels reaches neither.
     */
    private final Set<t3.eldanex.gui.panels.ViewListener> selectionListeners = new LinkedHashSet<>();

    /**
     * A view registered here hears about item changes and selections but not about the list of
     * connections. For that it must also be added with addMainListener or addSecondaryListener.
     */
    public void registerView(final t3.eldanex.gui.panels.ViewListener listener) {
        changeListeners.add(listener);
        selectionListeners.add(listener);
    }

    /**
     * Main listeners get onConnectionsChanged before secondary ones, and closeMismatchedPanels
     * checks them first.
     */
    public void addMainListener(final t3.eldanex.gui.panels.ViewListener listener) {
        mainListeners.add(listener);
    }

    public void addSecondaryListener(final t3.eldanex.gui.panels.ViewListener listener) {
        secondaryListeners.add(listener);
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public void removeMainListener(final t3.eldanex.gui.panels.ViewListener listener) {
        mainListeners.remove(listener);
    }

    public void removeSecondaryListener(final t3.eldanex.gui.panels.ViewListener listener) {
        secondaryListeners.remove(listener);
    }

    /**
     * Undoes registerView only. If the same listener was also added as a main or secondary
     * listener, that registration is kept.
     */
    public void removeView(final t3.eldanex.gui.panels.ViewListener listener) {
        changeListeners.remove(listener);
        selectionListeners.remove(listener);
    }

    /**
     * Must equal the string that getStateKey returns, because getInstance looks up the state saved
     * under this key.
     */
    private static final String openConnectionsTreeKey = "OpenConnectionsTree";

    /**
     * Returns a builder restored from saved navigation state when there is one, otherwise a new,
     * empty one. The restoring constructor reads back the "parent" and "appWindow" keys put into
     * params here, so both places must use the same names.
     */
    public static ConnectionTreeMenuBuilder getInstance(
            final Composite composite,
            final AppWindow appWindow) {
        final ParamMap params = new ParamMap(
                "parent", composite,
                "appWindow", appWindow);
        // The state saved under openConnectionsTreeKey, if any, rebuilds the tree.
        var instance = (ConnectionTreeMenuBuilder) NavigationHandler.findState(
                ConnectionTreeMenuBuilder.class, openConnectionsTreeKey, params);
        if (instance == null) {
            instance = new ConnectionTreeMenuBuilder(composite, appWindow);
            // Only a builder built here from scratch gets initializeView called on this path.
            instance.initializeView();
        }
        return instance;
    }

    private final String connectionTreeName = "connectionTree";

    /**
     * Wires every tree listener and the shortcut table before any server is added. The restoring
     * constructor reaches the tree only through this constructor.
     */
    private ConnectionTreeMenuBuilder(
            final Composite composite,
            final AppWindow appWindow) {
        super(composite);
        tree.setData("@@_3T_COMPONENT_ID_@@", "OPEN_CONNECTIONS_TREE");
        // getHorizontalBar can return null when the tree has no horizontal scroll bar, hence the
        // Optional. When the bar exists it is hidden.
        Optional.ofNullable(tree.getHorizontalBar())
                .ifPresent(bar -> bar.setVisible(false));
        ((SortableTreeViewer) viewer).setSortOrder(SortOrder.INSERTION_ORDER);
        this.appWindow = appWindow;
        // Must run after this.appWindow is assigned. The bindings take method references such as
        // appWindow.getActions()::dropCollection, which evaluate appWindow when they are created.
        // The finished table is then attached to the tree so that key presses reach the bindings.
        final t3.utils.shortcut.ShortcutTable shortcuts = buildMenuActions();
        t3.utils.shortcut.ShortcutListeners.attach(tree, shortcuts);
        tree.addTreeListener(new ConnectionTreeExpandListener(this));
        tree.addMouseListener(new ConnectionTreeMouseListener(this));
        tree.addFocusListener(new ConnectionTreeFocusListener(this));
        // A selection in the tree tells the panels which database or collection is selected.
        // (ConnectionTreeSelectionListener opens IntelliShell: it belongs to the menu item.)
        tree.addListener(SWT.Selection, e -> {
            // A click on empty space gives a null item, and nodes that are not StatsNodes are
            // ignored, so panels only hear about real tree nodes. notifyItemSelected narrows this
            // further to databases and namespace items.
            if (e.item != null && e.item.getData() instanceof StatsNode) {
                notifyItemSelected((StatsNode) e.item.getData());
            }
        });
        tree.addMouseTrackListener(new ConnectionTreeHoverListener(this));

        // Moving over empty space gives null, which differs from any open statsNode, so the popup
        // closes. With no popup open, closeStatsPopup does nothing.
        tree.addMouseMoveListener(event -> {
            final TreeItem item = tree.getItem(new Point(event.x, event.y));
            final var o = item == null ? null : item.getData();
            if (statsNode != o) {
                closeStatsPopup();
            }
        });
        // Dragging supports both copy and move and transfers text. The drag listener gets the
        // current selection through the getSelectedItems supplier.
        final int i = DND.DROP_COPY | DND.DROP_MOVE;
        final var transfers = new Transfer[]{TextTransfer.getInstance()};
        viewer.addDragSupport(i, (Transfer[]) transfers,
                new ConnectionTreeDragListener(this, t3.utils.DragFormats.TREE_ITEMS, this::getSelectedItems));

        // Draws the annotation icon behind the label of annotated items.
        tree.addListener(SWT.PaintItem, event -> {
            final Object data = event.item.getData();
            // The pattern variable statsNode shadows the field of the same name. Here it is the
            // node being painted, not the node whose popup is open.
            if (data instanceof StatsNode statsNode && statsNode.getAnnotation() != null) {
                final int linuxMargin = 15;
                // The icon is drawn just right of the label text. With event.x at 40 and a width
                // of 120 it is drawn at x 160, or at 175 on Linux, where 15 pixels are added.
                final int x = event.x + event.width + (t3.utils.OperatingSystem.isLinux() ? linuxMargin : 0);
                // Centres the icon in the row: a 20-pixel row and a 16-pixel image give y + 2. An
                // image taller than the row gives a negative offset, which Math.max turns into 0,
                // so the icon starts at the top of the row.
                final int y = event.y + Math.max(0, (event.height - annotationBounds.height) / 2);
                event.gc.drawImage(annotationImage, x, y);
            }
        });
        // On macOS, scrolling with either bar or with the mouse wheel closes the stats popup,
        // whose position was fixed in display coordinates when it opened, and then redraws the
        // tree.
        if (t3.utils.OperatingSystem.isMac()) {
            ScrollBar verticalBar = tree.getVerticalBar();
            // A tree without this scroll bar returns null, so the listener is added only when the
            // bar exists; the same holds for the horizontal bar below.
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

    /**
     * Shared handler for the macOS scroll and wheel events registered in the constructor.
     */
    private void onTreeRedraw(final Event event) {
        closeStatsPopup();
        tree.redraw();
    }

    /**
     * Bindings without an enabledIf leave the selection checks to the bound method. For example,
     * clearCollection ignores anything but a CollectionNode, and pasteCopiedItem checks each
     * target's own paste state.
     */
    private t3.utils.shortcut.ShortcutTable buildMenuActions() {

        final t3.utils.shortcut.ShortcutTable shortcuts = new t3.utils.shortcut.ShortcutTable();
        // Several bindings share one shortcut. Each enabledIf tests a different selected type,
        // so the same key drops or copies whatever kind of item is selected.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_DROP)
                .enabledIf(() -> getSelectedObject() instanceof CollectionNode && getCollectionMenuState().canRemove)
                .bindRunnable(appWindow.getActions()::dropCollection);
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_DROP)
                .enabledIf(() -> getSelectedObject() instanceof View && getViewMenuState().canRemove)
                .bindRunnable(appWindow.getActions()::dropView);
        // getTableMenuState().canRemove is true only for one connected, non-system database,
        // because the record component it reads holds singleOnly. Selecting two databases
        // therefore disables the drop shortcut.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_DATABASE_DROP)
                .enabledIf(() -> getSelectedObject() instanceof ConnectionNode && getTableMenuState().canRemove)
                .bindRunnable(appWindow.getActions()::dropDatabase);
        // Index drop, copy and edit ask menuStateFactory.check about the whole selection, rather
        // than one of this class's get...State methods.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_INDEX_DROP)
                .enabledIf(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canDrop)
                .bindRunnable(appWindow.getActions()::dropIndex);
        // GridFS buckets use getFunctionMenuState, whose canRemove needs every selected node to be
        // a connected, non-system bucket.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_GRIDFS_DROP)
                .enabledIf(() -> getSelectedObject() instanceof GridFsBucket && getFunctionMenuState().canRemove)
                .bindRunnable(appWindow.getActions()::dropBucket);
        // With no enabledIf this shortcut always fires; clearCollection then does nothing unless
        // the first selected node is a collection.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_CLEAR)
                .bindRunnable(this::clearCollection);

        // Refresh All also moves focus to the tree, so the keyboard stays on it after the refresh.
        shortcuts.whenCommand(ShortcutCommand.CONNECTION_TREE_REFRESH_ALL)
                .bindRunnable(() -> refreshAll(true));
        shortcuts.whenCommand(ShortcutCommand.CONNECTION_TREE_REFRESH_SELECTED_ITEM)
                .bindRunnable(() -> {
                    // Only the first refresh flag that is set acts, tested in the order
                    // connection, database, collection, group. One database sets refreshDatabase
                    // in getTableMenuState; one collection, view or bucket sets refreshCollection;
                    // one folder sets refreshGroup. With no flag set, nothing is refreshed.
                    final MenuState menuState = getMenuState();
                    if (menuState.refreshConnection) {
                        refreshSelectedConnection();
                    } else if (menuState.refreshDatabase) {
                        refreshSelectedDatabase();
                    } else if (menuState.refreshCollection) {
                        refreshSelectedCollection();
                    } else if (menuState.refreshGroup) {
                        refreshSelectedGroup();
                    }
                });
        // Copying databases by shortcut needs the first node to be a database and showCopy to be
        // set, which getTableMenuState does only when every selected node is a connected database.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_DATABASE_COPY_DATABASES)
                .enabledIf(() -> getSelectedObject() instanceof ConnectionNode
                        && getTableMenuState().showCopy)
                .bindRunnable(this::copyDatabases);
        // Copying a whole collections folder needs getCollectionsSelectionState().canCopy: one
        // copyable, non-system folder holding more than zero items. copyCollectionGroup then also
        // needs that folder to be loaded.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_COPY)
                .enabledIf(() -> getSelectedObject() instanceof CollectionItem
                        && getCollectionsSelectionState().canCopy)
                .bindRunnable(this::copyCollectionGroup);
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_GRIDFS_COPY)
                .enabledIf(() -> getSelectedObject() instanceof GridFsItem
                        && getBucketsSelectionState().canCopy)
                .bindRunnable(this::copyBucketGroup);
        // The views folder (CollectionIndex) shares the collection copy command; its state comes
        // from getViewsSelectionState.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_COPY)
                .enabledIf(() -> getSelectedObject() instanceof CollectionIndex
                        && getViewsSelectionState().canCopy)
                .bindRunnable(this::copyViewGroup);
        // System collections are copied only when getItemSelectionState allows it: all nodes on
        // one connection, all of one kind, all connected and none a system node.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_COPY)
                .enabledIf(() -> getSelectedObject() instanceof SystemCollection
                        && getItemSelectionState().canCopy)
                .bindRunnable(this::copySystemCollections);
        // Collections are copied when showCopy is set, which needs every selected node to be a
        // connected collection node that is not a SystemCollection.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_COPY)
                .enabledIf(() -> getSelectedObject() instanceof CollectionNode
                        && getCollectionMenuState().showCopy)
                .bindRunnable(this::copyCollections);
        // Views are copied when every selected node is a view and none is a replica node;
        // getViewMenuState does not require them to be connected for this.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_COLLECTION_COPY)
                .enabledIf(() -> getSelectedObject() instanceof View
                        && getViewMenuState().showCopy)
                .bindRunnable(this::copyViews);
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_INDEX_COPY)
                .enabledIf(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canCopy)
                .bindRunnable(this::copyIndexes);
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_GRIDFS_COPY)
                .enabledIf(() -> getSelectedObject() instanceof GridFsBucket
                        && getFunctionMenuState().showCopy)
                .bindRunnable(this::copyBuckets);
        // No enabledIf here: copySelectedNames returns early unless openSelectedFlag allows names
        // to be copied.
        shortcuts.whenCommand(ShortcutCommand.CONNECTION_TREE_COPY_NAME)
                .bindRunnable(this::copySelectedNames);
        // Paste is always bound. pasteCopiedItem picks the paste for the first selected node, and
        // each of those methods checks its own state's canPaste.
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_DATABASE_PASTE_DATABASES)
                .bindRunnable(this::pasteCopiedItem);
        // The disconnect command runs refreshTree, which disconnects the connections of the
        // selected nodes and then sends main and secondary panels the new list of connections.
        shortcuts.whenCommand(ShortcutCommand.CONNECTION_TREE_DISCONNECT)
                .bindRunnable(this::refreshTree);

        shortcuts.whenCommand(ShortcutCommand.GENERAL_EXPAND)
                .bindRunnable(() -> t3.utils.aq.TreeExpander.expand(viewer, false));
        shortcuts.whenCommand(ShortcutCommand.GENERAL_EXPAND_RECURSIVELY)
                .bindRunnable(() -> t3.utils.aq.TreeExpander.expand(viewer, true));
        shortcuts.whenCommand(ShortcutCommand.GENERAL_COLLAPSE)
                .bindRunnable(() -> t3.utils.aq.TreeExpander.collapse(viewer, false));
        shortcuts.whenCommand(ShortcutCommand.GENERAL_COLLAPSE_RECURSIVELY)
                .bindRunnable(() -> t3.utils.aq.TreeExpander.collapse(viewer, true));
        shortcuts.whenCommand(ShortcutCommand.MAIN_MENU_INDEX_EDIT)
                .enabledIf(() -> getSelectedObject() instanceof Index
                        && menuStateFactory.check(SelectionSet.of(getSelectedData())).canEdit)
                .bindRunnable(appWindow.getActions()::editIndex);
        return shortcuts;
    }

    /**
     * Restores the tree from saved view state.
     */
    ConnectionTreeMenuBuilder(final ConnectionStateMap memento,
            final ParamMap params) {
        // Builds the tree through the main constructor, so listeners and shortcuts are wired
        // before any saved server is queued. The keys read from params must be the ones
        // getInstance puts there.
        this((Composite) params.get("parent"), (AppWindow) params.get("appWindow"));
        // restoreState only queues each saved server with runLater, so the servers appear after
        // this constructor has returned.
        this.restoreState(memento);
    }

    /**
     * Checks whether any of the given indexes is connected.
     *
     * @param selectedIndexes the indexes to check.
     * @return true if any of the {@link Index} items is connected, otherwise false.
     */
    static boolean anyConnected(final List selectedIndexes) {
        // The list must hold only Index objects, or the cast on an element fails. An empty list
        // gives false, and the loop stops at the first connected index.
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
        // A disposed menu can no longer be changed, so nothing is done.
        if (t3.utils.swt.DisplayUtils.isDisposed(menu)) {
            return;
        }

        final var itemCount = menu.getItemCount();
        // An empty menu has no first item and getItem(0) would throw, so no default item is set.
        if (itemCount == 0) {
            return;
        }

        menu.setDefaultItem(menu.getItem(0));
    }

    /** Shows the servers as they are now connected. */
    @Override
    public void connectionsChanged() {
        // The refresh is queued with runLater, and the tree is checked for disposal when the
        // queued code runs, because it can be disposed between this call and that run.
        runLater(() -> {
            if (!tree.isDisposed()) {
                viewer.refresh();
            }
        });
    }

    /**
     * Refreshes the viewer, then the window's connections, and then takes a new state snapshot
     * through refreshTreeState, so the saved tree matches what was just shown.
     */
    public void refreshAll(final boolean focus) {
        viewer.refresh();
        if (focus) {
            viewer.getTree().setFocus();
        }
        refreshWindow();
        refreshTreeState();
    }

    /**
     * Called by the tree's mouse listener for a left click.
     */
    void handleMouseClick(final MouseEvent event) {
        // Finds the row under the click point. A click below the last row or in empty space gives
        // null.
        final TreeItem item = tree.getItem(new Point(event.x, event.y));
        if (item == null) {
            // A click on empty space closes any open popup and stops there.
            if (statsNode != null) {
                closeStatsPopup();
            }
            return;
        }

        final Object data = item.getData();
        // Clicking again on the node whose popup is open leaves that popup as it is, instead of
        // reopening it.
        if (statsNode == data) {
            return;
        }

        // A popup belonging to another node is closed before a new one opens, so at most one stats
        // popup is open at a time.
        closeStatsPopup();

        if (data instanceof final StatsNode node) {
            // Nodes without stats get no popup; any old popup was still closed above.
            if (node.hasStats()) {
                // The control that had focus is remembered before the popup opens. On Linux it
                // gets focus back once pending events have run; other systems skip this step.
                final Control focusControl = tree.getDisplay().getFocusControl();

                statsNode = node;
                // The popup opens at the click point converted to display coordinates. The first
                // callback reloads the stats with wipe set; the second clears statsNode and
                // statsPopup when the popup closes.
                statsPopup = new t3.utils.gui.InfoPopup(tree.toDisplay(event.x, event.y), tree.getShell(), tree,
                        () -> retrieveStats(true), () -> {
                            statsNode = null;
                            statsPopup = null;
                        }, true, true, null);
                // Placeholder text, shown until loadStats delivers the first result.
                statsPopup.setText("Retrieving stats ...");
                statsPopup.setVisible(true);

                // The first load does not wipe; the popup's own refresh callback asks for wipe =
                // true.
                retrieveStats(false);

                if (t3.utils.OperatingSystem.isLinux() && focusControl != null) {
                    t3.utils.swt.DisplayUtils.runLater(focusControl, (Runnable) focusControl::setFocus);
                }
            }
        }
    }

    /**
     * Loads the open node's stats and shows them in the popup they were requested for. The popup
     * at call time is captured, so a result that arrives after the user moved on is dropped: click
     * A, then B before A's stats arrive, and A's result finds that statsPopup no longer equals its
     * popup, so it returns.
     */
    private void retrieveStats(final boolean wipe) {
        final t3.utils.gui.InfoPopup popup = statsPopup;
        statsNode.loadStats((final StyledString string) -> {
            // The tree may be disposed before the stats arrive; its display is then not touched.
            if (tree.isDisposed()) {
                return;
            }
            // The popup is a widget, so its text is set through asyncExec, which runs the update
            // on the display's thread whatever thread loadStats calls back on.
            tree.getDisplay().asyncExec(() -> {
                if (statsPopup != popup) {
                    return;
                }
                // The same popup can have been disposed in the meantime. This check also catches a
                // null statsPopup when the captured popup was null as well.
                if (statsPopup == null || statsPopup.isDisposed()) {
                    return;
                }
                statsPopup.setStyledText(string);
            });
        }, wipe);
    }

    /**
     * Does nothing when no popup is open. Clearing the two fields is left to the close callback
     * given when the popup was created.
     */
    public void closeStatsPopup() {
        if (statsPopup != null) {
            statsPopup.close();
        }
    }

    /**
     * Pastes the copy buffer onto the first selected node. The analytics entry is logged before
     * the selection is checked, so it is recorded even when nothing is pasted.
     */
    public void pasteCopiedItem() {

        if (!AppInfo.checkFeature(tree.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        t3.utils.analytics.UsageTracker.INSTANCE.logCopyAndPasteItemBetweenConnections();

        // Only the first selected node picks the target. Types are tested in the order shown and
        // the first match wins; a first node that matches none of them, such as an Index, pastes
        // nothing.
        final Object o = getSelectedObject();
        if (o == null) {
            return;
        }

        final CopyService copyService = appWindow.getCopyService();
        if (o instanceof ServerNode) {
            pasteConnection((ServerNode) o, copyService);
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
        } else if (o instanceof CollectionNode) {
            pasteCollection((CollectionNode) o, copyService);
        } else if (o instanceof IndexNode) {
            pasteIndexNode((IndexNode) o, copyService);
        }
    }

    /**
     * Pastes onto a server node. Databases take precedence over collections when the buffer holds
     * both, and with neither nothing happens.
     */
    private void pasteConnection(final ServerNode connection, final CopyService copyService) {

        // getDatabaseSelectionState allows pasting buffered databases only onto exactly one server
        // that none of the buffer's entries comes from. Cut collections are allowed only onto one
        // writable server that is new to the buffer.
        if (!getDatabaseSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasDatabases()) {
            boolean hasUsers = false;
            // copyBuffer.databases must be a LinkedList here. The loop stops at the first database
            // for which the source or the target connection has users under that database name.
            final var iterator = ((LinkedList<ConnectionNode>) copyBuffer.databases).iterator();

            while (iterator.hasNext()) {
                final ConnectionNode database = iterator.next();

                // Both sides are checked under the same name: copying sales from server A to
                // server B asks A for the users of sales and asks B for the users of sales.
                final boolean sourceHasUsers = hasUsers(database.getConnection(), database.getName());
                final boolean targetHasUsers = hasUsers(connection.getConnection(), database.getName());

                if (sourceHasUsers || targetHasUsers) {
                    hasUsers = true;
                    break;
                }
            }

            if (hasUsers) {
                // Cancelling the confirmation stops the whole paste, so none of the buffered
                // databases are copied.
                if (!t3.utils.gui.a.ConfirmDialog.confirm(AppWindow.getShell(),
                        "Copy Databases", "Please note that users and roles will not be copied.",
                        "CopyDataBasesBetweenServersWithoutUsersAndRoles")) {
                    return;
                }
            }
            // In this overload the server comes first and the buffered databases second; in the
            // collections call below the order is reversed.
            copyService.paste(connection, copyBuffer.databases);
        } else if (copyBuffer.hasCollections()) {
            copyService.paste(copyBuffer.collections, connection);
        }
    }

    /**
     * Pastes into a database node. Only the first non-empty kind is pasted, tested as databases,
     * collections, buckets, views, then related items. A buffer holding both collections and views
     * would paste only the collections.
     */
    private void pasteDatabase(final ConnectionNode database, final CopyService copyService) {

        if (!getTableMenuState().canPaste) {
            return;
        }

        // Only the first buffered database is pasted into the selected one, with default copy
        // options; any further buffered databases are left out.
        if (copyBuffer.hasDatabases()) {
            // The buffer's databases are a LinkedList (see pasteConnection); List.getFirst needs Java 21.
            copyService.paste(((LinkedList<ConnectionNode>) copyBuffer.databases).getFirst(), database, CopyOptions.defaults());
        } else if (copyBuffer.hasCollections()) {
            // The three-argument paste takes collections, views and the target database. The kind
            // not being pasted is passed as null, as the views call further down shows.
            copyService.paste(copyBuffer.collections, null, database);
        } else if (copyBuffer.hasBuckets()) {
            // Buckets are pasted as their underlying collections by pasteGridFsFiles.
            pasteGridFsFiles(database);
        } else if (copyBuffer.hasViews()) {
            copyService.paste(null, copyBuffer.views, database);
        } else if (copyBuffer.hasRelatedItems()) {
            copyService.paste(copyBuffer.relatedItems, null, database);
        }
    }

    /**
     * A collections folder accepts only buffered collections, which are pasted into the folder's
     * database; other buffer contents do nothing here.
     */
    private void pasteCollectionItem(final CollectionItem item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getCollectionsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasCollections()) {
            copyService.paste(copyBuffer.collections, null, database);
        }
    }

    /**
     * A buckets folder accepts only buffered buckets, pasted as their files and chunks collections
     * into the folder's database.
     */
    private void pasteGridFsItem(final GridFsItem item) {
        final ConnectionNode database = item.getDatabase();

        if (!getBucketsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasBuckets()) {
            pasteGridFsFiles(database);
        }

    }

    /**
     * The views folder accepts only buffered views, pasted into its database.
     */
    private void pasteCollectionIndex(final CollectionIndex item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getViewsSelectionState().canPaste) {
            return;
        }

        if (copyBuffer.hasViews()) {
            copyService.paste(null, copyBuffer.views, database);
        }
    }

    /**
     * A related-items folder accepts only buffered related items, and its check goes through
     * getCollectionListState.
     */
    private void pasteCollectionRelated(final CollectionRelated item, final CopyService copyService) {
        final ConnectionNode database = item.getDatabase();

        if (!getCollectionListState().canPaste) {
            return;
        }

        if (copyBuffer.hasRelatedItems()) {
            copyService.paste(copyBuffer.relatedItems, null, database);
        }
    }

    /**
     * Pasting onto a collection creates the buffered indexes on it when the buffer holds any.
     * Otherwise the buffered collections are pasted onto the collection through the two-argument
     * paste. The target's kind comes from CollectionTypes.of.
     */
    private void pasteCollection(final CollectionNode collection, final CopyService copyService) {

        if (!getCollectionMenuState().canPaste) {
            return;
        }

        if (copyBuffer.hasIndexes()) {
            copyService.paste(copyBuffer.indexes,
                    new CollectionTarget(collection.getConnection(), collection.getDatabaseName(),
                            collection.getName(), CollectionTypes.of(collection)));
            t3.utils.analytics.UsageTracker.INSTANCE.logIndexPaste();
            t3.utils.aq.TreeExpander.expand(viewer, false);
        } else {
            copyService.paste(copyBuffer.collections, collection);
        }
    }

    /**
     * Pasting onto an indexes folder goes to the folder's collection. Its check is
     * menuStateFactory.check with the copy buffer passed in, unlike the collection node's check
     * through getCollectionMenuState.
     */
    private void pasteIndexNode(final IndexNode indexNode, final CopyService copyService) {
        final CollectionNode collection = indexNode.getCollection();

        if (!menuStateFactory.check(SelectionSet.of(getSelectedData()), copyBuffer).canPaste) {
            return;
        }

        if (copyBuffer.hasIndexes()) {
            copyService.paste(copyBuffer.indexes, new CollectionTarget(collection.getConnection(),
                    collection.getDatabaseName(), collection.getName(), CollectionTypes.of(collection)));
            t3.utils.analytics.UsageTracker.INSTANCE.logIndexPaste();
        } else {
            copyService.paste(copyBuffer.collections, collection);
            t3.utils.aq.TreeExpander.expand(viewer, false);
        }
    }

    /**
     * True when the user service lists at least one user for that database. Null arguments give
     * false without any call. Any exception is logged and also gives false, so a failed lookup
     * does not trigger the confirmation.
     */
    private boolean hasUsers(final Connection connection, final String databaseName) {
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

    /**
     * A bucket is stored as two collections named after it: bucket fs gives fs.files and
     * fs.chunks, looked up in the bucket's own source database. A bucket missing either collection
     * is skipped, and when no bucket has both, nothing is pasted.
     */
    private void pasteGridFsFiles(final ConnectionNode database) {

        final List toAppend = new ArrayList<>();
        for (final GridFsBucket bucket : (List<GridFsBucket>) copyBuffer.buckets) {
            final CollectionNode files = bucket.getDatabase().findCollection(bucket.getName() + ".files");
            final CollectionNode chunks = bucket.getDatabase().findCollection(bucket.getName() + ".chunks");

            if (files != null && chunks != null) {
                toAppend.add(files);
                toAppend.add(chunks);
            }
        }

        if (!toAppend.isEmpty()) {
            // All found collections go into one paste, with no views, into the target database.
            appWindow.getCopyService().paste(toAppend, null, database);
        }
    }

    /**
     * The shortcut has no enabledIf, so this check keeps it from acting on anything but a
     * collection node.
     */
    void clearCollection() {
        final Object selected = getSelectedObject();
        if (selected instanceof CollectionNode) {
            appWindow.getActions().clearCollection();
        }
    }

    /**
     * Returns an editor for an editable system collection, a functions folder or a shard item, and
     * null otherwise. Callers such as resetSelected and applySelectedNames skip a null editor.
     */
    public ItemEditor createItemEditor() {
        final Object o = getSelectedObject();
        if (o instanceof SystemCollection) {
            final var function = (SystemCollection) o;
            if (function.isEditable()) {
                return ItemEditors.create(appWindow, function);
            }
        } else if (o instanceof FunctionsFolder
                || o instanceof ShardItem) {
            return ItemEditors.create(appWindow, o);
        }
        return null;
    }

    /**
     * Opens the first selected node; with nothing selected, nothing happens.
     */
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

        // A handler that returns true ends here. A false result, such as a disabled view or a
        // preferred tab whose feature is off, falls through to the IntelliShell call at the end.
        if (o instanceof final SystemCollection function) {
            if (handleSystemCollectionAction(function)) {
                return;
            }
        } else if (o instanceof CollectionNode) {
            if (openCollection((CollectionNode) o)) {
                return;
            }
        } else if (o instanceof View) {
            if (openView((View) o)) {
                return;
            }
        } else if (o instanceof ConnectionNode
                || o instanceof ServerNode
                || o instanceof ReplicaSetItem
                || o instanceof ContainerItem) {
            // Container nodes open by expanding in the tree instead of opening a tab.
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
                && AppInfo.isAvailable(Feature.GRIDFS_TAB)) {
            // Buckets open in the GridFS view only when that tab is available; otherwise they fall
            // through to IntelliShell.
            openItem2(o);
            return;
        } else if (o instanceof ShardItem) {
            // A shard item hands the names of all selected nodes to its item editor.
            // applySelectedNames casts every selected node to ShardItem.
            applySelectedNames();
            return;
        } else if (o instanceof UserItem
                && AppInfo.isAvailable(Feature.USERS_TAB)) {
            // Users and roles open their tab when it is available; otherwise they fall through to
            // IntelliShell, which runs getUser or getRole for them.
            appWindow.openUsersTab();
            return;
        } else if (o instanceof RoleItem
                && AppInfo.isAvailable(Feature.ROLES_TAB)) {
            appWindow.openRolesTab();
            return;
        } else if (o instanceof InfoNode) {
            // Info nodes open nothing and never reach IntelliShell.
            return;
        }
        // Every other kind, and every handler that returned false, opens IntelliShell in the
        // active tab.
        openIntelliShellAt(o);
    }

    /**
     * Nodes whose isSystemCollection is true open in their own viewer. The users and roles
     * collections first ask whether to use the dedicated tab: answer 0 opens the tab, answer 1
     * goes on to the default tab, and any other answer returns true with nothing opened. Other
     * collections go straight to the default tab.
     */
    private boolean handleSystemCollectionAction(SystemCollection fn) {
        if (fn.isSystemCollection()) {
            SystemCollections.open(appWindow, fn);
            return true;
        } else {
            if (fn.isUsersCollection() && AppInfo.isFeatureEnabled(Feature.USERS_TAB)) {
                // The button indexes follow the array below: 0 is the Users tab, 1 opens the
                // collection directly, 2 is Cancel.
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
                // The same dialog for the roles collection, with the Roles tab as choice 0.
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

            // Reached when no dialog applies, or when the user chose to open the collection
            // directly.
            return openInDefaultTab(fn);
        }
    }

    /**
     * Opens the node in the tab named by the default-tab preference and returns true. It returns
     * false when that tab's feature is off, or when the collection-tab default meets a node that
     * is neither a collection nor a view. The aggregation and SQL branches open for the focused
     * node rather than for stats, so the two agree only when stats is the single selected node.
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

            // The collection-tab default covers every preference not listed above.
            default:
                if (AppInfo.isFeatureEnabled(Feature.COLLECTION_TAB)) {
                    if (stats instanceof CollectionNode) {
                        openCollectionIn((CollectionNode) stats, "connectionTree");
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
        // Uses the first selected node. Anything other than a collection or a view shows a hint
        // and puts focus back on the tree.
        final Object obj = getSelectedObject();
        if (obj instanceof CollectionNode) {
            openCollectionIn((CollectionNode) obj, actionId);
        } else if (obj instanceof View) {
            openView((View) obj);
        } else {
            ErrorDialogs.showInfo(tree.getShell(), "Open Collection",
                    "Please select a collection or view in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * Disabled collections open nothing. The target's fourth part is null, and the action id is
     * passed to the window unchanged.
     */
    private void openCollectionIn(final CollectionNode collection, final String actionId) {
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
        // Unlike openCollectionIn, this uses openTarget, which takes no action id.
        final Object obj = getSelectedObject();
        if (obj instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) obj;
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

    /**
     * @return false for a null or disabled view, which openItem then hands to IntelliShell.
     */
    private boolean openView(final View view) {
        if (view == null || view.isDisabled()) {
            return false;
        }

        // A view target carries only the connection and the database; the view's tab key is passed
        // next to it.
        ViewTarget t = new ViewTarget(view.getConnection(), view.getDatabaseName());
        appWindow.openTargetInTab(t, view.getTabKey());
        return true;
    }

    /**
     * The same as openView, but opened through openTargetInBackground; disabled views are skipped.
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
        // Tried in order: one selected collection or index gives its full namespace; otherwise one
        // database or folder gives the connection and database; otherwise any single StatsNode
        // gives only its connection. Each step reads the focused object, so more than one selected
        // node gives null.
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
     * Groups the namespaces of the multi-selection by connection, but returns only the first
     * connection's group; namespaces on other connections are dropped. For A/db1.c1, B/db2.c2 and
     * A/db1.c3 the result is A with [(db1, c1), (db1, c3)]. It is null when no selected node gives
     * an info.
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

    /**
     * Single-node mode: any collection or any index gives an info, while views give none here.
     */
    private CollectionStatistics getSelectedItemInfo() {
        Object obj = getFocusedObject();
        return toSelectionInfo(obj, false, true);
    }

    /**
     * Multi-node mode: top-level collections are left out, views and indexes are kept, and nodes
     * of other kinds are skipped.
     */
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
     * With singleSelectOnly, any collection qualifies; without it, only a collection that is not
     * top-level does. Views need multiple. An index gives its collection's namespace, not its own
     * name. Anything else, or a top-level collection in multi mode, gives null.
     */
    private CollectionStatistics toSelectionInfo(final Object obj, final boolean multiple, final boolean singleSelectOnly) {
        if (obj instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) obj;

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

    /**
     * The namespace of the focused view, or null for any other node or for a multi-selection.
     */
    private CollectionStatistics getSelectedViewInfo() {
        Object obj = getFocusedObject();
        if (obj instanceof View) {
            return new CollectionStatistics(((View) obj).getConnection(), ((View) obj).getDatabaseName(), ((View) obj).getName());
        }

        return null;
    }

    /**
     * A database node or a folder under a database gives that database; other nodes and
     * multi-selections give null.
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
     * Exports the selected nodes. A replica set or replica member anywhere in the selection stops
     * the whole export with an error, as does a node whose connection is not saved in the
     * registry. Nodes the factory cannot turn into an item are skipped, and when none are left the
     * full export wizard opens instead.
     */
    public void exportSelected() {
        List<ExportItem> exportItems = new ArrayList<>();
        // getSelectedItems() holds the selected nodes themselves, not their TreeItems.
        for (Object data : getSelectedItems()) {
            if (data instanceof ReplicaMemberItem
                    || data instanceof ReplicaSetItem) {
                ErrorDialogs.showError(this.getParent().getShell(), "Invalid export source",
                        "Exporting replica set members is not possible.\n\n"
                                + "Please export the entire replica set instead. ");
                return;
            }

            // toNode gives the node's connection, whose id must be known to the registry.
            if (ConnectionRegistry.getInstance().findById(toNode(data).getId()) == null) {
                ErrorDialogs.showError(this.getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return;
            }

            ExportItem exportItem = ExportItemFactory.create(data);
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

    /**
     * A result of 0 runs the export with the model's items and format in the active tab, 1 does
     * nothing, and any other result posts the wizard's notification.
     */
    private void openExportWizard() {
        final ExportWizardModel model = new ExportWizardModel();
        ExportWizardDialog wizard = new ExportWizardDialog(AppWindow.getShell(), model, Set.of(ExportFeature.EXPORT));
        int result = wizard.open();
        if (result == 0) {
            List<ExportItem> exportItems = model.getExportItems();
            ExportFormat format = model.getExportFormat();
            TaskRunner.run(new ExportTask(appWindow, exportItems, format, "T3WizardDialog", appWindow.getWorkspace().getActiveTab()));
        } else if (result != 1) {
            NotificationCenter.getInstance().post((Notification) wizard.getNotification());
        }
    }

    private void runExport(List<ExportItem> exportItems) {
        // With the ROBO flag on, the selection dialog is skipped and the items export straight
        // away in MONGODUMP format.
        if (FeatureFlags.ROBO.isEnabled()) {
            TaskRunner.run(new ExportTask(appWindow, exportItems, ExportFormat.MONGODUMP, "OpenConnectionsTree", appWindow.getWorkspace().getActiveTab()));
        } else {
            ExportListModel selectionModel = new ExportListModel(exportItems);
            ExportSelectionDialog dialog = new ExportSelectionDialog(AppWindow.getShell(), selectionModel);
            int code = dialog.open();
            // Only the OK button starts the export, in the format chosen in the dialog.
            if (code == IDialogConstants.OK_ID) {
                TaskRunner.run(new ExportTask(appWindow, exportItems, selectionModel.getExportFormat(), "OpenConnectionsTree", appWindow.getWorkspace().getActiveTab()));
            }
        }
    }

    /**
     * The same loop as in exportSelected, but it returns null when a connection is not saved
     * (after showing the error) and does not reject replica nodes. An empty list means nothing
     * could be exported.
     */
    public List<ExportItem> collectExportItems() {
        List<ExportItem> exportItems = new ArrayList<>();
        for (Object data : getSelectedItems()) {
            if (ConnectionRegistry.getInstance().findById(toNode(data).getId()) == null) {
                ErrorDialogs.showError(this.getParent().getShell(), "Failed to retrieve connection",
                        "This connection is not saved in the connection manager.");
                return null;
            }

            ExportItem exportItem = ExportItemFactory.create(data);
            if (exportItem != null) {
                exportItems.add(exportItem);
            }
        }
        return exportItems;
    }

    /**
     * Returns the list stored under key, first storing a new empty list when the key is missing,
     * so later adds land in the map.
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
     * Replaces the entry for the database's name with the names of its collections, views, buckets
     * and functions, in that order. The database and its collections and views must already be
     * loaded; otherwise the exception's message asks the user to refresh or expand the database
     * first.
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

        map.remove(node.getName());
        List dbs = new ArrayList(0);
        map.put(node.getName(), dbs);
        for (final CollectionNode collection : ((List<CollectionNode>) node.getCollections().getList())) {
            dbs.add(collection.getName());
        }

        for (final View view : ((List<View>) node.getViews().getList())) {
            dbs.add(view.getName());
        }

        for (final GridFsBucket bucket : ((List<GridFsBucket>) node.getBuckets().getList())) {
            dbs.add(bucket.getName());
        }

        for (final SystemCollection function : ((List<SystemCollection>) node.getFunctions().getList())) {
            dbs.add(function.getName());
        }
    }

    /**
     * Opens statistics for the first selected node; only collections and buckets have any.
     */
    public void openSelected() {
        Object obj = getSelectedObject();
        if (obj == null) {
            return;
        }

        openStatisticsFor(obj);
    }

    private void openStatisticsFor(final Object obj) {
        if (obj instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) obj;
            if (collection.isDisabled()) {
                return;
            }

            Connection conn = collection.getConnection();
            // Collections that cannot show stats open nothing. Statistics are looked up by the
            // collection's label rather than its name.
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

        // Needs exactly one selected node, since getFocusedObject is null otherwise; that null
        // case also shows the hint.
        if (!(obj instanceof CollectionNode) && !(obj instanceof View)) {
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
     * Only top-level rows are read, so the list holds one connection per server node, in tree
     * order; nested nodes are not searched.
     */
    public List<Connection> getServerConnections() {
        TreeItem[] items = getTree().getItems();
        List<Connection> ret = new ArrayList<>();

        for (TreeItem ti : items) {
            Object d = ti.getData();
            if (d instanceof ServerNode) {
                ret.add(((ServerNode) d).getConnection());
            }
        }

        return ret;
    }

    /**
     * Walks the top-level server nodes only. Objects.equals lets a null id match a config whose id
     * is also null.
     */
    public Connection findConnectionById(java.util.UUID id) {
        TreeItem[] items = getTree().getItems();
        List<Connection> ret = new ArrayList<>();

        for (TreeItem ti : items) {
            Object d = ti.getData();
            if (d instanceof ServerNode) {
                ServerNode c = (ServerNode) d;
                if (Objects.equals(c.getConnection().getConfig().getId(), id)) {
                    return c.getConnection();
                }
            }
        }
        return null;
    }

    /**
     * Opens the aggregation editor on the query's collection in the active tab and loads the query
     * into it. If no editor comes back, nothing opens; a failure while loading is logged and the
     * open editor is left as it is.
     */
    public void copyQueryToAggregation(AggregateQuery query, String actionId) {
        AggregationEditor editor = appWindow.openAggregationEditor(appWindow.getWorkspace().getActiveTab(),
                new CollectionTarget(query.getConnection(), query.getDatabaseName(), query.getCollectionName(), null),
                actionId);
        if (editor == null) {
            return;
        }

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
        // The first selected node resolves to a database: a database node itself, a folder's
        // database, or a collection's database together with the collection's name. Anything else
        // shows a hint. The map-reduce tab opens in the active tab with default options.
        final Object obj = getSelectedObject();

        final ConnectionNode node;
        String collectionName = null;
        CollectionTarget target = null;
        if (obj instanceof ConnectionNode) {
            node = (ConnectionNode) obj;
        } else if (obj instanceof ContainerItem) {
            node = ((ContainerItem) obj).getDatabaseNode();
        } else if (obj instanceof CollectionNode) {
            collectionName = ((CollectionNode) obj).getName();
            node = ((CollectionNode) obj).getDatabaseNode();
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
     * Only a null selection gets the hint; a selected node that is not a StatsNode is ignored
     * without a message by openIntelliShellFor.
     */
    public void openIntelliShell(ImageLoader targetTab, String actionId) {
        Object node = getSelectedObject();
        if (node == null) {
            ErrorDialogs.showInfo(tree.getShell(), "IntelliShell",
                    "Please select a server, database, collection, or view in the connection tree in the left-hand pane.");
            tree.setFocus();
            return;
        }

        openIntelliShellFor(node, targetTab, actionId);
    }

    /**
     * Works out the database, host and optional operation from the node's kind, then asks the
     * window to open a shell request on the node's connection.
     */
    private void openIntelliShellFor(Object node, ImageLoader targetTab, String actionId) {
        if (!(node instanceof StatsNode)) {
            return;
        }

        StatsNode item = (StatsNode) node;

        String db = null;
        HostInfo host = null;
        String objectName = "";
        ShellOperation operation = null;

        Connection conn = item.getConnection();
        if (item instanceof CollectionNode) {
            db = ((CollectionNode) item).getDatabaseName();
            operation = ShellOperation.COLLECTION_FIND;
            objectName = item.getName();
        } else if (item instanceof View) {
            db = ((View) item).getDatabaseName();
            operation = ShellOperation.COLLECTION_FIND;
            objectName = item.getName();
        } else if (item instanceof ConnectionNode) {
            // For a database node, its own name is the database.
            db = item.getName();
        } else if (item instanceof ServerNode) {
            final ServerNode server = (ServerNode) item;
            // A server opens on its test database when it has one, else on its first database,
            // else with no database.
            if (server.findDatabase("test") != null) {
                db = "test";
            } else {
                List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    db = ((ConnectionNode) dbs.get(0)).getName();
                }
            }
        } else if (item instanceof ReplicaMemberItem) {
            // A replica member opens on its own host, with the database chosen from its server in
            // the same way as for a server node.
            host = ((ReplicaMemberItem) item).getHostInfo();

            Logger.debug("Opening IntelliShell to replica member {0}", host);

            // the replica member's server node sits two levels up in the tree
            final ServerNode server = (ServerNode) item.getParentNode().getParentNode();

            if (server.findDatabase("test") != null) {
                db = "test";
            } else {
                List dbs = server.getDatabases();
                if (!dbs.isEmpty()) {
                    db = ((ConnectionNode) dbs.get(0)).getName();
                }
            }
        } else if (item instanceof ContainerItem) {
            db = ((ContainerItem) item).getDatabaseName();
        } else if (item instanceof Index) {
            Index index = (Index) item;
            // An index without a database node leaves db null.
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

        // Kinds without an operation pass null and an empty name. The colour is passed as a
        // supplier that reads it from the node.
        appWindow.openShellRequest(targetTab, ShellRequest.forConnection(conn, db)
                        .withOperation(operation, objectName)
                        .withHost(host)
                        .withColor(item::getColor),
                actionId);
    }

    /**
     * Opens in the active tab with the connection tree's action id.
     */
    private void openIntelliShellAt(Object node) {
        openIntelliShellFor(node, appWindow.getWorkspace().getActiveTab(), "connectionTree");
    }

    /**
     * Uses the focused node: a collection or view opens SQL on itself unless disabled, a folder or
     * a database opens on its database, and anything else shows a hint.
     */
    public void openSqlTab(ImageLoader tab, String actionId) {
        Object obj = getFocusedObject();
        if (obj instanceof CollectionNode || obj instanceof View) {
            NamespaceItem item = (NamespaceItem) obj;
            if (item.isDisabled()) {
                return;
            }

            appWindow.openSqlRequest(tab, new CollectionTarget(item.getConnection(),
                    item.getDatabaseName(), item.getName(), null), actionId);
        } else if (obj instanceof ContainerItem) {
            ContainerItem item = (ContainerItem) obj;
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

    /**
     * The search scope follows the node: a server searches the whole connection, a folder or
     * database searches one database, and a collection searches one collection.
     */
    public void openSearchIn(ImageLoader tab) {
        Object obj = getFocusedObject();
        if (obj instanceof ServerNode) {
            SearchLauncher.launch(tab, ((ServerNode) obj).getConnection(), null, null);
        } else if (obj instanceof ContainerItem) {
            SearchLauncher.launch(tab, ((ContainerItem) obj).getConnection(),
                    ((ContainerItem) obj).getDatabaseName(), null);
        } else if (obj instanceof ConnectionNode) {
            SearchLauncher.launch(tab, ((ConnectionNode) obj).getConnection(),
                    ((ConnectionNode) obj).getName(), null);
        } else if (obj instanceof CollectionNode) {
            SearchLauncher.launch(tab, ((CollectionNode) obj).getConnection(),
                    ((CollectionNode) obj).getDatabaseName(), ((CollectionNode) obj).getName());
        } else {
            ErrorDialogs.showInfo(tree.getShell(), "Search in...",
                    "Please select a connection/database/collection in the connection tree in the left-hand pane.");
            tree.setFocus();
        }
    }

    /**
     * Refreshes all connections through the window's connection refresher, then refreshes the
     * window whether or not anything is selected.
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
     * True when every selected node is a non-info StatsNode on the same connection object,
     * compared by identity. A null or empty selection gives false. The first replica member
     * reached decides alone: the result is true unless it is excluded, and nodes after it are not
     * checked.
     */
    private boolean isSameConnectionSelection() {

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return false;
        }

        t3.utils.connman.Connection lastConnection = null;

        for (Object sel : selections) {
            if (!(sel instanceof t3.utils.tree.StatsNode)) {
                return false;
            }

            t3.utils.tree.StatsNode stats = (t3.utils.tree.StatsNode) sel;

            if (lastConnection == null) {
                lastConnection = stats.getConnection();
            }

            if (lastConnection != stats.getConnection()) {
                return false;
            }

            if (stats instanceof t3.utils.tree.InfoNode) {
                return false;
            }
            if (stats instanceof t3.utils.tree.ReplicaMemberItem) {
                return !((t3.utils.tree.ReplicaMemberItem) stats).isExcluded();
            }
        }

        return true;
    }

    /**
     * Returns the menu state for the kind of the first selected node. Order matters here:
     * CollectionRelated, SystemCollection and CollectionItem are tried before CollectionNode. An
     * unknown kind gets a fresh MenuState.
     */
    public MenuState getMenuState() {
        MenuState s = new MenuState();

        Object o = getSelectedObject();
        if (o instanceof t3.utils.tree.ServerNode) {
            return getConnectionItemState();
        } else if (o instanceof t3.utils.tree.ConnectionNode) {
            return getTableMenuState();
        } else if (o instanceof t3.utils.tree.folders.CollectionRelated) {
            return getCollectionListState();
        } else if (o instanceof t3.utils.tree.SystemCollection) {
            return getItemSelectionState();
        } else if (o instanceof t3.utils.tree.folders.CollectionItem) {
            return getCollectionsSelectionState();
        } else if (o instanceof t3.utils.tree.CollectionNode) {
            return getCollectionMenuState();
        } else if (o instanceof t3.utils.tree.InfoNode) {
            return menuStateFactory.infoNodeState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.GridFsItem) {
            return getBucketsSelectionState();
        } else if (o instanceof t3.utils.tree.GridFsBucket) {
            return getFunctionMenuState();
        } else if (o instanceof t3.utils.tree.folders.CollectionIndex) {
            return getViewsSelectionState();
        } else if (o instanceof t3.utils.tree.View) {
            return getViewMenuState();
        } else if (o instanceof t3.utils.tree.UserItem) {
            return menuStateFactory.userState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.UsersFolder) {
            return menuStateFactory.usersFolderState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.RoleItem) {
            return menuStateFactory.roleState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.folders.RolesFolder) {
            return menuStateFactory.rolesFolderState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.Index) {
            return menuStateFactory.indexState(SelectionSet.of(getSelectedData()));
        } else if (o instanceof t3.utils.tree.IndexNode) {
            return menuStateFactory.indexesFolderState(SelectionSet.of(getSelectedData()));
        }

        return s;
    }

    /**
     * Menu state for database nodes. An empty selection, an info node anywhere in it, or no
     * database node at all leaves the state fresh.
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

        // The connection of the last StatsNode in the selection, which the later flags take as the
        // databases' connection.
        conn = findConnection(selections);
        allConnected = menuStateFactory.areConnected(selections);

        // Collects the database nodes and marks the state read-only when any of them is. It
        // returns null when an info node is selected.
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
        // One connected database and nothing else: one database gives true, while two databases,
        // or a database plus a collection, give false.
        boolean singleOnly =
            allConnected && allTables && tableNodes.size() == 1;

        s.showIntelliShell = singleOnly;
        s.showSqlQuery = singleOnly;
        s.showSchema = singleOnly;

        // The record's components are read back as canPaste, allTables, allConnected,
        // allConnections, notSystemSelection and connection, so by position canPaste holds
        // singleOnly and allConnections holds notReplicaSelection.
        ActionFlags actionFlags = new ActionFlags(
            singleOnly, allTables, allConnected, notReplicaSelection, notSystemSelection, conn);
        setConnectionFlags(s, actionFlags);
        setCollectionFlags(s, actionFlags);
        // Export needs no replica node and all selected nodes on one connection.
        s.showExport = notReplicaSelection && isSameConnectionSelection();
        setTableFlags(s, actionFlags);
        s.showServerStatus = singleOnly;
        s.showQueryProfiler = singleOnly;
        s.showStats = singleOnly;
        s.showCurrentOps = singleOnly;
        // refreshDatabase shares the single-database rule, so the refresh shortcut finds it set.
        s.showRefresh = s.refreshDatabase = singleOnly;
        s.showCompare = singleOnly;
        s.showDatabaseTools = singleOnly;

        // Counts database nodes only; other selected nodes do not make the state multiple.
        s.multipleSelected = tableNodes.size() > 1;
        // singleSelected adds the include/exclude action in addTableItems. Unlike singleOnly, it
        // does not need the database to be connected.
        s.singleSelected = allTables && (tableNodes.size() == 1);

        return s;
    }

    /**
     * Returns the selected database nodes and whether the selection holds nothing else. It also
     * sets s.readOnly when a database is read-only, so it must be given the state being built. An
     * info node ends the scan with null.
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

    /**
     * Cut needs every node connected and no replica node; copy and copy-name need every node to be
     * a connected database.
     */
    private void setConnectionFlags(MenuState s, ActionFlags actionFlags) {
        boolean allConnections = actionFlags.allConnections();
        boolean allTables = actionFlags.allTables();
        boolean allConnected = actionFlags.allConnected();
        s.showCut = allConnected && allConnections;
        s.showCopyName = allConnected && allTables;
        s.copyEnabled = s.showCopy = allConnected && allTables;
    }

    /**
     * Pasting into a database needs no system node, no replica node, a non-empty buffer without
     * views, and a buffer that is not in move mode.
     */
    private void setCollectionFlags(MenuState s, ActionFlags actionFlags) {
        boolean notSystemSelection = actionFlags.notSystemSelection();
        boolean allConnections = actionFlags.allConnections();
        s.canPaste = notSystemSelection && allConnections && !copyBuffer.isEmpty()
            && copyBuffer.views.isEmpty() && !copyBuffer.moveMode;
    }

    /**
     * Drop needs one connected non-system database, because the canPaste component holds
     * singleOnly. Add View also needs the server to be at least 3.3, so a 3.2 server keeps the
     * other add items but hides Add View.
     */
    private void setTableFlags(MenuState s, ActionFlags actionFlags) {
        boolean notSystemSelection = actionFlags.notSystemSelection();
        boolean allConnections = actionFlags.allConnections();
        boolean canPaste = actionFlags.canPaste();
        boolean allTables = actionFlags.allTables();
        t3.utils.connman.Connection conn = actionFlags.connection();
        s.showImport = notSystemSelection && allConnections;
        s.canRemove = notSystemSelection && canPaste && allTables;
        s.showAddCollection = notSystemSelection && allConnections;
        s.showAddView = notSystemSelection && s.showAddCollection
            && conn.isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 3));
        s.showManageRoles = s.showManageUsers = notSystemSelection && allConnections;
        s.showDatabaseAdmin = notSystemSelection && allConnections;
    }

    /**
     * The groups are added in this order, so the database menu reads primary, data, table, manage
     * and advanced items, then tools.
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
        // The separator follows the group only when at least one of its items was requested.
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

    /**
     * The per-item actions come first, with a separator before them. Include or exclude follows
     * for a single database, drop is set off by a separator, and the add items sit between two
     * separators and are disabled for a read-only database.
     */
    private void addTableItems(Menu menu, MenuState state) {
        addItemActions(menu, state, true, false);
        if (state.singleSelected) {
            addSingleItemActions(menu, state, true, false);
        }
        if (state.canRemove) {
            eldanex.gui.MenuSeparators.add(menu);
            addDatabaseRemoveItems(menu, state);
        }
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
        // A separator closes the manage group only when the admin item is shown.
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
        // Refresh and compare are each followed by their own separator.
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
     * A lighter state that only needs some StatsNode with a connection. It offers add-index and
     * properties for one selected node, and paste when the buffer holds collections.
     */
    public MenuState getConnectionMenuState() {
        MenuState s = new MenuState();

        Object[] selections = getSelectedData();
        if (selections == null || selections.length == 0) {
            return s;
        }

        t3.utils.connman.Connection conn = null;
        for (Object sel : selections) {
            if (sel instanceof t3.utils.tree.StatsNode) {
                conn = ((t3.utils.tree.StatsNode) sel).getConnection();
            }
        }

        if (conn == null) {
            return s;
        }

        s.showAddIndex = selections.length == 1;
        s.canPaste = !s.multipleSelected && copyBuffer.containsCollections();
        s.showProperties = selections.length == 1;

        return s;
    }

    /**
     * Menu state for collection nodes. applyViewFlags sets the flags first and setViewOpenFlag
     * runs second, because it reads multipleSelected.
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
        // allSingleConn also needs every node on one connection, and most single-item flags depend
        // on it.
        allSingleConn = allConnected && menuStateFactory.shareConnection(selections);

        // views collects the selected CollectionNodes; a null result means an info node was
        // selected.
        ViewSelection selection = collectViewSelection(selections);
        if (selection == null) {
            return s;
        }

        views = selection.views();
        allViews = selection.allViews();

        if (views.isEmpty()) {
            return s;
        }

        // A selection without any StatsNode has no connection and keeps a fresh state.
        if (conn == null) {
            return s;
        }

        boolean notReplicaSelection = !SelectionChecks.containsReplicaNodes(views);
        boolean notSystemSelection =
            !SelectionChecks.containsSystemNodes(views);
        // As with ActionFlags, the fifth component is read back as allConnections.
        ViewSelectionFlags selectionFlags = new ViewSelectionFlags(
            allConnected, allSingleConn, allViews, views,
            notReplicaSelection, notSystemSelection, conn);
        applyViewFlags(s, selectionFlags);
        setViewOpenFlag(s, allViews, notSystemSelection);
        return s;
    }

    /**
     * The last StatsNode wins; the result is null when the selection has none.
     */
    private t3.utils.connman.Connection findConnection(Object[] selections) {
        t3.utils.connman.Connection conn = null;
        for (Object sel : selections) {
            if (sel instanceof t3.utils.tree.StatsNode) {
                conn = ((t3.utils.tree.StatsNode) sel).getConnection();
            }
        }
        return conn;
    }

    /**
     * A SystemCollection is tested first and only clears allViews, so it is never added. Any other
     * node that is not a collection also clears allViews, and an info node returns null at once.
     */
    private ViewSelection collectViewSelection(Object[] selections) {
        ArrayList views = new ArrayList();
        boolean allViews = true;

        for (Object sel : selections) {

            if (sel instanceof t3.utils.tree.SystemCollection) {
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

    /**
     * multipleSelected, set here, is what setViewOpenFlag reads afterwards. Code generation needs
     * every node to be a collection on one connected connection.
     */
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
        // The open, IntelliShell, SQL, aggregation, query builder and schema items need exactly
        // one connected collection and nothing else.
        s.showIntelliShell = allSingleConn && allViews && views.size() == 1;
        s.showOpen = allSingleConn && allViews && views.size() == 1;
        s.showSqlQuery = s.showOpen;
        s.showAggregationEditor = s.showOpen;
        s.showQueryBuilder = s.showOpen;
        s.showSchema = s.showOpen;
        // Rename and duplicate also need that collection not to be a system node.
        s.showRename = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        s.showDuplicate = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        // The cast only runs when showOpen is set, which guarantees exactly one collection in
        // views.
        s.showAlternateView = s.showOpen && ((t3.utils.tree.CollectionNode) views.get(0)).hasAlternateView();
    }

    private void setViewImportFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        boolean allSingleConn = selectionFlags.allSingleConn();
        boolean allConnections = selectionFlags.allConnections();
        boolean allViews = selectionFlags.allViews();
        List views = selectionFlags.views();
        boolean allConnected = selectionFlags.allConnected();
        boolean notSystemSelection = selectionFlags.notSystemSelection();
        // Copy needs no shared connection, while cut also needs no replica node through
        // allConnections. Export needs connectivity and one shared connection.
        s.showCut = allConnected && allConnections && allViews;
        s.copyEnabled = s.showCopy = allConnected && allViews;
        s.showExport = allConnected && isSameConnectionSelection();
        s.showImport = notSystemSelection && allSingleConn && allViews && views.size() == 1;
    }

    private void setViewExportFlags(MenuState s, ViewSelectionFlags selectionFlags) {
        boolean allSingleConn = selectionFlags.allSingleConn();
        boolean allViews = selectionFlags.allViews();
        List views = selectionFlags.views();
        boolean notSystemSelection = selectionFlags.notSystemSelection();
        t3.utils.connman.Connection conn = selectionFlags.connection();
        // Drop and clear work on several collections at once; the other items set here need
        // exactly one.
        s.canRemove = s.showClear = notSystemSelection && allSingleConn && allViews;
        s.showAddIndex = notSystemSelection && allSingleConn && allViews && views.size() == 1;
        // The validator item also asks the single collection whether it supports a validator.
        s.showValidator = notSystemSelection && allSingleConn && allViews && views.size() == 1 && ((t3.utils.tree.CollectionNode) views.get(0)).supportsValidator();
        // Add View Here also needs the server to be at least 3.3.
        s.showAddView = notSystemSelection && allSingleConn && allViews && views.size() == 1
            && conn.isAtLeast(t3.utils.connman.version.ServerVersion.of(3, 3));
    }

    /**
     * Every flag here except compare needs exactly one connected collection; compare allows
     * several on one connection.
     */
    private void setSharedFlags(MenuState s, boolean allSingleConn, boolean allViews, List views) {
        s.showStats = allSingleConn && allViews && views.size() == 1;
        s.showQueryProfiler = allSingleConn && allViews && views.size() == 1;
        s.showCurrentOps = allSingleConn && allViews && views.size() == 1;
        s.showRefresh = s.refreshCollection = allSingleConn && allViews && views.size() == 1;
        s.showCompare = allSingleConn && allViews;
        s.showTasks = allSingleConn && allViews && views.size() == 1;
        s.showHistory = allSingleConn && allViews && views.size() == 1;
        s.showProperties = allSingleConn && allViews && views.size() == 1;
        s.showStats = allSingleConn && allViews && views.size() == 1;
        s.showRefresh = allSingleConn && allViews && views.size() == 1;
    }

    // Paste is offered when the copy buffer holds collections and nothing else, or indexes
    // (pasteCollection creates them on the collection)
    private void setViewOpenFlag(MenuState s, boolean allViews, boolean notSystemSelection) {
        // Example: a buffer of two collections gives true, while collections plus an index, or
        // databases alone, give false.
        boolean pasteOnlyCollections = !copyBuffer.containsDatabases() && !copyBuffer.containsIndexes()
            && !copyBuffer.containsUsers() && !copyBuffer.containsFunctions()
            && copyBuffer.containsCollections();
        // multipleSelected was set by applyViewFlags, so paste is offered only for a single
        // collection.
        s.canPaste = notSystemSelection && !s.multipleSelected && allViews
            && (pasteOnlyCollections || copyBuffer.containsIndexes());
    }

    /**
     * Builds the collection menu in groups: open, data, edit, tools, and then properties for a
     * single collection.
     */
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
        // The separator is added only when the GridFS item was created; that item is null when the
        // GridFS view is hidden.
        if (s.showAlternateView && addAlternateViewItem(menu) != null) {
            eldanex.gui.MenuSeparators.add(menu);
        }
        if (s.showOpen) {
            t3.utils.gui.ActionMenuItem i = addOpenCollectionItem(menu);
            if (i != null) {
                // The open-collection item becomes the menu's default item whenever it is created.
                // Enter is shown on whichever open item matches the default-open-action
                // preference.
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

    /**
     * haveImports records whether any data item was added, so one separator closes the group only
     * in that case.
     */
    private void addCollectionDataItems(Menu menu, MenuState s) {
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
        // This separator is added whatever the flags were.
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
     * Menu state for view nodes. The open-style items need one connected view; drop, clear and
     * code generation allow several; cut also needs them all on one connection.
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

            if (sel instanceof t3.utils.tree.View) {
                views.add((t3.utils.tree.View) sel);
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
        // View source also needs the view's definition to name the collection the view reads from.
        s.showViewSource = notSystemSelection && s.showOpen
            && ((t3.utils.tree.View) views.get(
                0)).getDefinition().viewOn != null;
        s.showAggregationEditor = s.showOpen;
        s.showSqlQuery = s.showOpen;
        s.showRename = notSystemSelection && s.showOpen;
        // Copy needs only that every node is a view and none is a replica node, not that they are
        // connected.
        s.copyEnabled = s.showCopy = notReplicaSelection && allViews;
        s.showCut = notReplicaSelection && allSingleConn && allViews;
        s.showExport = notReplicaSelection && isSameConnectionSelection();

        s.showAddView = notSystemSelection && allConnected && allViews
            && views.size() == 1;
        // Drop and clear need every node to be a connected, non-system view.
        s.canRemove = s.showClear = notSystemSelection && allConnected && allViews;
        s.showStats = allConnected && allViews && views.size() == 1;
        s.showCurrentOps = allConnected && allViews && views.size() == 1;
        s.showRefresh = s.refreshCollection = allConnected && allViews && views.size() == 1;
        s.showTasks = allConnected && allViews && views.size() == 1;
        s.showHistory = allConnected && allViews && views.size() == 1;

        s.multipleSelected = views.size() > 1;
        s.showCodeGeneration = allViews && allConnected;
        s.singleSelected = allConnected && allViews && views.size() == 1;

        return s;
    }

    /**
     * The same layout as the collection menu, except that the open-view item is the default, and
     * the aggregation editor is followed by a separator only when it was created.
     */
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
     * Menu state for GridFS bucket nodes. The single-bucket flags all follow showIntelliShell: one
     * connected bucket and nothing else.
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

            if (sel instanceof t3.utils.tree.GridFsBucket) {
                functions.add((t3.utils.tree.GridFsBucket) sel);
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
        s.showIntelliShell = allConnected && allFunctions && functions.size() == 1;
        s.showSqlQuery = s.showIntelliShell;
        s.showAlternateView = s.showIntelliShell;
        s.showCut = notReplicaSelection && allSingleConn && allFunctions;
        s.copyEnabled = s.showCopy = notReplicaSelection && allFunctions;
        // Paste needs that single bucket, no system node, and functions in the copy buffer.
        s.canPaste = notSystemSelection && s.showIntelliShell
            && copyBuffer.containsFunctions();
        s.showExport = notReplicaSelection && isSameConnectionSelection();
        s.canRemove = s.showClear = notSystemSelection && allConnected && allFunctions;
        s.showRefresh = s.refreshCollection = allConnected && allFunctions && functions.size() == 1;
        s.multipleSelected = functions.size() > 1;
        s.singleSelected = allConnected && allFunctions && functions.size() == 1;

        return s;
    }

    /**
     * The two callers pass a runnable that logs whether the profiler was opened from a database or
     * from a collection.
     */
    private void addQueryProfilerItem(Menu parent, Runnable obtainCollector)
    {
        // The item is left out entirely when the feature is not visible; most item factories below
        // follow the same rule.
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.QUERY_PROFILER))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Query Profiler");
        mi.setImage(IconLoader.getImage(ButtonKind.QueryProfiler));
        mi.addSelectionListener(new QueryProfilerListener(this, obtainCollector));
    }

    /**
     * Shown even when disabled, so a read-only database still lists D&B Statistics but cannot run
     * it.
     */
    private void addDatabaseStatisticsItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.DATABASE_STATISTICS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&B Statistics");
        mi.markSelectionDependent();
        mi.setEnabled(enabled);
        mi.addSelectionListener(new DatabaseStatisticsListener(this));
    }

    /**
     * No feature gate here; callers pass !readOnly as enabled.
     */
    private void addStoredFunctionsItem(Menu parent, boolean enabled)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Add / Edit Stored Functions");
        mi.addSelectionListener(new StoredFunctionsListener(this));
        mi.setEnabled(enabled);
    }

    private void addRolesItem(Menu parent, String text, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.ROLES_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new RolesListener(this));
    }

    /**
     * Selecting the item opens the Users tab directly, without a listener class.
     */
    private void addManageUsersItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.USERS_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Manage &Users");
        mi.addListener(SWT.Selection, e -> appWindow.openUsersTab());
    }

    private void addGridFsBucketItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("Add GridFS &Bucket...");
        mi.setEnabled(enabled);
        mi.addSelectionListener(new GridFsBucketListener(this));
    }

    private void addNewViewItem(Menu parent, String text, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setImage(IconLoader.getImage(ButtonKind.ViewAdd));
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new NewViewListener(this));
    }

    /**
     * The label and enabled state read multiple and locked, not the multipleSelected flag that the
     * table state sets.
     */
    private void addDropDatabaseItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.markSelectionDependent();
        mi.setText("&Drop " + t3.utils.ByteFormatter.inflect("Database", !menuState.multiple));
        mi.setEnabled(!menuState.locked);
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_DATABASE_DROP);
        mi.addSelectionListener(new DropDatabaseListener(this));
    }

    /**
     * Used for the import items; enabled comes from the caller.
     */
    private void addCustomLabeledItem(Menu parent, String text, boolean enabled)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.setEnabled(enabled);
        mi.addSelectionListener(new CustomLabeledItemListener(this));
    }


    private void addTextItem(Menu parent, String text)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.addSelectionListener(new TextItemListener(this));
    }


    /**
     * The label is built from the buffer's toString, and the item is disabled while the buffer is
     * empty, so the menu names what a paste would insert.
     */
    private void addPasteCollectionsItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Paste " + copyBuffer.toString());
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
        mi.setEnabled(!copyBuffer.isEmpty());
        mi.addSelectionListener(new PasteCollectionsListener(this));
    }

    private void addPasteDatabasesItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Paste " + t3.utils.ByteFormatter.inflect("Database",
                copyBuffer.items.size() == 1));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_DATABASE_PASTE_DATABASES);
        mi.addSelectionListener(new PasteDatabasesListener(this));
    }

    private void addCopyNameItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Cop&y " + t3.utils.ByteFormatter.inflect("Name", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.CONNECTION_TREE_COPY_NAME);
        mi.addSelectionListener(new CopyNameListener(this));

    }

    private void addExportUriItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Export URI...");
        mi.addSelectionListener(new ExportUriListener(this));
    }

    /**
     * A generic item that runs the given action through ActionItemListener; most of the helpers
     * near the end build their items with it.
     */
    private void addActionItem(Menu parent, String text, final Runnable action)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText(text);
        mi.addSelectionListener(new ActionItemListener(this, action));
    }

    /**
     * Returns null when SQL is hidden, so callers check for null before setting an accelerator on
     * the item.
     */
    private ActionMenuItem createOpenSqlItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.SQL_QUERY))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Open SQL");
        mi.setImage(IconLoader.getImage(ButtonKind.SQLQuery));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_FILE_OPEN_SQL);
        mi.addSelectionListener(new OpenSqlListener(this));
        // In edition "B" without the feature, the item stays visible but disabled, with a tooltip
        // naming the edition that enables it. The same pattern repeats for the other tools below.
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.SQL_QUERY))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.SQL_QUERY.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    private void addRefreshSelectedItem2(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Refres&h Selected Item");
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mi.addSelectionListener(new RefreshSelectedListener(this));
    }

    private void addRefreshConnectionItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Refres&h Selected Item");
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mi.addSelectionListener(new RefreshConnectionListener(this));
    }

    private void addCopyCollectionItem(Menu parent, boolean enabled)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.ByteFormatter.inflect("Collection", !enabled));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new RefreshSelectionListener(this));
    }

    private void addCollectionStatisticsItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_STATISTICS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Collection S&tatistics");
        mi.markSelectionDependent();
        mi.addSelectionListener(new StatisticsListener(this));
    }

    private void addClearCollectionItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("C&lear " + t3.utils.ByteFormatter.inflect("Collection", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_CLEAR);
        mi.addSelectionListener(new ClearCollectionListener(this));
    }

    private void addDropCollectionItem(Menu parent, MenuState menuState)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.ByteFormatter.inflect("Collection", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_DROP);
        mi.addSelectionListener(new DropCollectionListener(this));
    }

    private void addRenameCollectionItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Rena&me Collection...");
        mi.markSelectionDependent();
        mi.addSelectionListener(new RenameCollectionListener(this));
    }

    private void addOpenMapReduceItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.MAP_REDUCE))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Open &Map-Reduce");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        mi.setImage(IconLoader.getImage(ButtonKind.MapReduceColor));
        mi.addSelectionListener(new MapReduceListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.MAP_REDUCE))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.MAP_REDUCE.minimumEnablingEdition().displayString());
        }
    }

    private ActionMenuItem createOpenAggregationEditorItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Open &Aggregation Editor");
        mi.setImage(IconLoader.getImage(ButtonKind.Aggregation));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        mi.addSelectionListener(new OpenAggregationEditorListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.AGGREGATION_EDITOR.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    private void addOpenCollectionPageSizeItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Open Collection With Custom &Page Size...");
        mi.addSelectionListener(new OpenCollectionPageSizeListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.COLLECTION_TAB))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
    }

    private ActionMenuItem createOpenCollectionTabItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setImage(IconLoader.getImage(ButtonKind.Collection));
        mi.setText("&Open Collection Tab");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        mi.addSelectionListener(new OpenCollectionTabListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.COLLECTION_TAB))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.COLLECTION_TAB.minimumEnablingEdition().displayString());
        }
        return mi;
    }

    private ActionMenuItem createOpenGridFsViewItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("&Open GridFS View");
        mi.markSelectionDependent();
        mi.addSelectionListener(new OpenGridFsViewListener(this));
        return mi;
    }

    private void addOpenViewPageSizeItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("Open &View With Custom Page Size...");
        mi.addSelectionListener(new OpenViewPageSizeListener(this));
    }

    private ActionMenuItem createOpenViewTabItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COLLECTION_TAB))
        {
            return null;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setImage(IconLoader.getImage(ButtonKind.Collection));
        mi.setText("&Open View Tab");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB);
        mi.addSelectionListener(new OpenViewTabListener(this));
        return mi;
    }

    private void addCopyViewItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.ByteFormatter.inflect("View", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new CopyViewListener(this));
    }

    private void addEditViewItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.AGGREGATION_EDITOR))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Edit View");
        mi.addSelectionListener(new EditViewListener(this));
    }

    private void addRenameViewItem(Menu parent)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Rena&me View...");
        mi.markSelectionDependent();
        mi.addSelectionListener(new RenameViewListener(this));
    }

    private void addDropViewItem(Menu parent, MenuState menuState) {
        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.ByteFormatter.inflect("View", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_DROP);
        mi.addSelectionListener(new DropViewListener(this));
    }

    private void addReschemaItem(Menu parent) {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.RESCHEMA))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("Reschema...");
        mi.setImage(IconLoader.getImage(ButtonKind.Reschema));
        mi.addSelectionListener(new ReschemaListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.RESCHEMA))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.RESCHEMA.minimumEnablingEdition().displayString());
        }
    }

    private void addMaskItem(Menu parent, MenuState menuState, String text)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.DATA_MASKING))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText("Mask " + t3.utils.ByteFormatter.inflect(text, !menuState.multiple));
        mi.setImage(IconLoader.getImage(ButtonKind.DataMasking));
        mi.addSelectionListener(new DataMaskingSelectionListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.DATA_MASKING))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.DATA_MASKING.minimumEnablingEdition().displayString());
        }

    }

    private void addCopyBucketItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.ByteFormatter.inflect("Bucket", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_GRIDFS_COPY);
        mi.addSelectionListener(new CopyBucketListener(this));
    }

    private void addDropBucketItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("D&rop " + t3.utils.ByteFormatter.inflect("Bucket", !menuState.multiple));
        mi.markSelectionDependent();
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_GRIDFS_DROP);
        mi.addSelectionListener(new DropBucketListener(this));
    }

    private ActionMenuItem createLabeledItem(Menu parent, String text)
    {
        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText(text);
        mi.markSelectionDependent();
        mi.addSelectionListener(new LabeledItemListener(this));
        return mi;
    }

    private void addCopyCollectionMenuItem(Menu parent, MenuState menuState)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 0);
        mi.markSelectionDependent();
        mi.setText("&Copy " + t3.utils.ByteFormatter.inflect("Collection", !menuState.multiple));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_COLLECTION_COPY);
        mi.addSelectionListener(new CopyCollectionMenuListener(this));
    }

    private void addAnalyzeSchemaItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.SCHEMA_EXPLORER))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setText("&Analyze Schema...");
        mi.setImage(IconLoader.getImage(ButtonKind.SchemaExplorer));
        mi.addSelectionListener(new AnalyzeSchemaListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.SCHEMA_EXPLORER))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.SCHEMA_EXPLORER.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Returns null when IntelliShell is hidden; callers that set accelerators or default items
     * check for null.
     */
    private MenuItem createIntelliShellItem(Menu parent, String text)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.INTELLISHELL))
        {
            return null;
        }

        MenuItem mi = new ActionMenuItem(parent, 0);
        mi.setText(text);
        mi.setImage(IconLoader.getImage(ButtonKind.IntelliShell));
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        mi.addSelectionListener(new ConnectionTreeSelectionListener(this));
        return mi;
    }

    private void addSearchInItem(Menu parent)
    {
        if(!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.VALUE_SEARCH))
        {
            return;
        }

        ActionMenuItem mi = new ActionMenuItem(parent, 8);
        mi.setImage(IconLoader.getImage(ButtonKind.Search));
        mi.setText("Search in...");
        t3.utils.shortcut.ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_FILE_OPEN_VALUESEARCH);
        mi.addSelectionListener(new SearchInListener(this));
        if (edition.equals("B") && !t3.utils.AppInfo.hasFeature(t3.utils.Feature.VALUE_SEARCH))
        {
            mi.setEnabled(false);
            mi.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + t3.utils.Feature.VALUE_SEARCH.minimumEnablingEdition().displayString());
        }
    }

    /**
     * Add Database has no feature gate; AddDatabaseListener receives this builder.
     */
    private void addAddDatabaseItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Add Database...");
        item.initialize();
        item.addSelectionListener(new AddDatabaseListener(this));
    }

    /**
     * Another piece held a copy of this that built a plain TextMenuItem and called
     * refreshSelectedItem() from a lambda; this one runs the same refresh through the listener.
     */
    private void addRefreshSelectedItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.setText("Refres&h Selected Item");
        item.initialize();
        ShortcutUtils.setAccelerator(item, ShortcutCommand.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        item.addSelectionListener(new RefreshSelectedListener(this));
    }

    private void addCopyCollectionsItem(Menu menu) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.initialize();
        item.setText("&Copy Collections");
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_COLLECTION_COPY);
        item.addSelectionListener(new CopyCollectionsListener(this));
    }

    private void addEnabledItem(Menu menu, String text, boolean enable) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText(text);
        item.initialize();
        item.setEnabled(enable);
        item.addSelectionListener(new NewCollectionListener(this));
    }

    private void addCopyDatabaseItem(Menu menu, SelectionState state) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.initialize();
        item.setText("Copy " + t3.utils.ByteFormatter.inflect("Database", !state.multiple));
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_DATABASE_COPY_DATABASES);
        item.setEnabled(!state.readOnly);
        item.addSelectionListener(new CopyDatabasesListener(this));
    }

    private void addCopyAllCollectionsItem(Menu menu, SelectionState state) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.initialize();
        item.setText("&Copy All Collections/Views/Buckets");
        item.setEnabled(!state.readOnly);
        item.addSelectionListener(new CopyAllCollectionsListener(this));
    }

    private void addCopyViewsItem(Menu menu) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.initialize();
        item.setText("&Copy Views");
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_COLLECTION_COPY);
        item.addSelectionListener(new CopyViewsListener(this));
    }

    private void addCopyBucketsItem(Menu menu) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem mi = new t3.utils.gui.TextMenuItem(menu, 0);
        mi.initialize();
        mi.setText("&Copy Bucket(s)");
        ShortcutUtils.setAccelerator(mi, ShortcutCommand.MAIN_MENU_GRIDFS_COPY);
        mi.addSelectionListener(new CopyBucketsListener(this));
    }

    private void addAddBucketItem(Menu menu) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.GRIDFS_BUCKET_MANAGEMENT)) {
            return;
        }
        t3.utils.gui.TextMenuItem mi = new t3.utils.gui.TextMenuItem(menu, 8);
        mi.setText("&Add Bucket...");
        mi.initialize();
        mi.addSelectionListener(new AddBucketListener(this));
    }

    /**
     * The label reads Indexes when state.multiple is set.
     */
    private void addDropIndexItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Drop " + (state.multiple ? "Indexes" : "Index"));
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_INDEX_DROP);
        item.initialize();
        item.addSelectionListener(new DropIndexListener(this));
    }

    /**
     * The label follows state.visible: Hide for a visible index, Unhide otherwise. The listener
     * receives the same state.
     */
    private void addHideIndexItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        if (state.visible) {
            item.setText("&Hide Index");
        } else {
            item.setText("&Unhide Index");
        }
        item.initialize();
        item.addSelectionListener(new HideIndexListener(this, state));
    }

    private t3.utils.gui.TextMenuItem addEditIndexItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Edit Index");
        item.initialize();
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_INDEX_EDIT);
        item.addSelectionListener(new EditIndexListener(this));
        return item;
    }

    private t3.utils.gui.TextMenuItem addNamedItem(Menu menu, String text) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText(text);
        item.initialize();
        item.addSelectionListener(new NamedItemListener(this));
        return item;
    }

    private void addCopyIndexItem(Menu menu, SelectionState state) {
        if (!t3.utils.AppInfo.isFeatureVisible(t3.utils.Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 0);
        item.initialize();
        item.setText("Copy " + (state.multiple ? "&Indexes" : "&Index"));
        ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_INDEX_COPY);
        item.addSelectionListener(new CopyIndexesListener(this));
    }

    private void addOpenDirectConnectionItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("Open Direct Connection");
        item.initialize();
        item.addSelectionListener(new OpenDirectConnectionListener(this));
    }

    private void addAddFunctionItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Add Stored Function");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddFunction()));
    }

    private void addRemoveFunctionItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Remove " + t3.utils.ByteFormatter.inflect("Function", !state.multiple) + "...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRemoveFunctions()));
    }

    private void addRenameFunctionItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("Re&name Function");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRenameFunction()));
    }

    private t3.utils.gui.TextMenuItem addEditFunctionItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Edit " + t3.utils.ByteFormatter.inflect("Function", !state.multiple));
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditFunction()));
        return item;
    }

    private void addAddUserItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Add User...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddUser()));
    }

    private void addDropUserItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Drop " + t3.utils.ByteFormatter.inflect("User", !state.multiple) + "...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onDropUsers()));
    }

    private void addEditUserItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Edit User...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditUser()));
    }

    private t3.utils.gui.TextMenuItem addShowUserItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.initialize();
        item.setText("Show &" + t3.utils.ByteFormatter.inflect("User", !state.multiple));
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> showSelectedItems()));
        return item;
    }

    private void addAddRoleItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Add Role...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onAddRole()));
    }

    private void addRemoveRoleItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Remove " + t3.utils.ByteFormatter.inflect("Role", !state.multiple) + "...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onRemoveRoles()));
    }

    private void addEditRoleItem(Menu menu) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.setText("&Edit/View Role...");
        item.initialize();
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> onEditRole()));
    }

    private t3.utils.gui.TextMenuItem addShowRoleItem(Menu menu, SelectionState state) {
        t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, 8);
        item.initialize();
        item.setText("Show &" + t3.utils.ByteFormatter.inflect("Role", !state.multiple));
        item.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> showSelectedItems()));
        return item;
    }

    /**
     * Adds an SQL Migration cascade with one item for each direction, each enabled by its own
     * state flag. Nothing is added when neither direction is enabled or the feature is hidden. In
     * edition "B" without the feature the cascade is disabled but its submenu is still built. The
     * two booleans add separators before and after it.
     */
    private void addSqlMigrationItems(Menu menu, SelectionState state, boolean addSeparator, boolean addSeparatorToEndOfMenu) {
        if (!state.sqlToMongoEnabled && !state.mongoToSqlEnabled) return;
        if(!AppInfo.isFeatureVisible(Feature.SQL_MIGRATION)) return;
        if (addSeparator) {
            new MenuItem(menu, 2);
        }
        final t3.utils.gui.TextMenuItem item = new t3.utils.gui.TextMenuItem(menu, SWT.CASCADE);
        item.initialize();
        item.setText("&SQL Migration");
        final boolean upgradeHint = this.edition.equals("B") && !AppInfo.hasFeature(Feature.SQL_MIGRATION);
        if(upgradeHint) {
            item.setEnabled(false);
            item.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + Feature.SQL_MIGRATION.minimumEnablingEdition().displayString());
        }
        final Menu submenu = new Menu(menu);
        item.setMenu(submenu);

        final t3.utils.gui.TextMenuItem migrateToSql = new t3.utils.gui.TextMenuItem(submenu, 0);
        migrateToSql.initialize();
        migrateToSql.setText("SQL \u2192 MongoDB Migration");
        migrateToSql.addSelectionListener(new SqlToMongoMigrationListener(this));
        migrateToSql.setEnabled(state.sqlToMongoEnabled);

        final t3.utils.gui.TextMenuItem migrateToRdb = new t3.utils.gui.TextMenuItem(submenu, 0);
        migrateToRdb.initialize();
        migrateToRdb.setText("MongoDB \u2192 SQL Migration");
        migrateToRdb.addSelectionListener(new MongoToSqlMigrationListener(this));
        migrateToRdb.setEnabled(state.mongoToSqlEnabled);

        if(addSeparatorToEndOfMenu) {
            new MenuItem(menu, 2);
        }
    }

    /**
     * Adds the per-item actions for one focused StatsNode on a writable connection: a starred
     * toggle, and an Aliases / Notes cascade holding the alias, note and label items. A
     * multi-selection, a node without a connection, or a read-only connection adds nothing, not
     * even the separators.
     */
    private void addItemActions(Menu menu, SelectionState state, boolean menu1, boolean menu2) {
        final Object focusedObject = getFocusedObject();
        if(!(focusedObject instanceof StatsNode)) {
            return;
        }
        final StatsNode node = (StatsNode) focusedObject;
        final Connection connection = node.getConnection();
        if(connection == null || connection.isReadOnly()) {
            return;
        }

        if (menu1) {
            new MenuItem(menu, 2);
        }

        if(FeatureFlags.STARRED_ITEMS.isEnabled()) {
            // getStarred may return null, which counts as not starred.
            final boolean isStarred = node.getStarred() != null && node.getStarred();
            final t3.utils.gui.TextMenuItem starMenu = new t3.utils.gui.TextMenuItem(menu, 8);
            starMenu.setText(!isStarred ? "Add to Starred" : "Remove from Starred");
            starMenu.initialize();
            starMenu.addSelectionListener(new StarItemListener(this, node));
        }

        final t3.utils.gui.TextMenuItem menuItem = new t3.utils.gui.TextMenuItem(menu, 64);
        menuItem.initialize();
        menuItem.setText("Aliases / Notes");
        final Menu submenu = new Menu(menu);
        menuItem.setMenu(submenu);

        // Database nodes get no alias or note items; the labels item does not check this.
        final boolean unsupportedForTreeItem = focusedObject instanceof t3.utils.tree.ConnectionNode;
        if (FeatureFlags.ITEM_ALIASES.isEnabled()
                && !unsupportedForTreeItem && AppInfo.isFeatureVisible(Feature.ITEM_ALIAS)) {
            final t3.utils.gui.TextMenuItem aliasItem = new t3.utils.gui.TextMenuItem(submenu, 8);
            aliasItem.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
            aliasItem.initialize();
            aliasItem.addSelectionListener(new EditAliasListener(this, node));
            if (node.getAlias() != null) {
                final t3.utils.gui.TextMenuItem removeAliasItem = new t3.utils.gui.TextMenuItem(submenu, 8);
                removeAliasItem.setText("Remove Alias");
                removeAliasItem.initialize();
                removeAliasItem.addSelectionListener(new RemoveAliasListener(this));
                // Copy Alias is offered only when the node has an alias to copy.
                addActionItem(submenu, "Copy Alias", this::copyItemAlias);
            }
        }
        if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !unsupportedForTreeItem &&
                AppInfo.isFeatureVisible(Feature.ITEM_ANNOTATIONS)) {
            final t3.utils.gui.TextMenuItem annotationItem = new t3.utils.gui.TextMenuItem(submenu, 8);
            annotationItem.setText(node.getAnnotation() == null ? "Add Note" : "Edit Note");
            annotationItem.initialize();
            annotationItem.addSelectionListener(new EditNoteListener(this, node));
            if (node.getAnnotation() != null) {
                final t3.utils.gui.TextMenuItem removeAnnotationItem = new t3.utils.gui.TextMenuItem(submenu, 8);
                removeAnnotationItem.setText("Remove Note");
                removeAnnotationItem.initialize();
                removeAnnotationItem.addSelectionListener(new RemoveNoteListener(this));
                addActionItem(submenu, "Copy Note", this::copyItemAnnotations);
            }
        }
        if (FeatureFlags.ITEM_LABELS.isEnabled()) {
            final t3.utils.gui.TextMenuItem labelsItem = new t3.utils.gui.TextMenuItem(submenu, 8);
            labelsItem.setText("Add Labels");
            labelsItem.initialize();
            labelsItem.addSelectionListener(new AddLabelsListener(this));
        }
        // When every flag left the submenu empty, the cascade item is disposed rather than shown
        // with nothing in it.
        if(submenu.getItemCount() == 0) {
            menuItem.dispose();
        }
        if (menu2) {
            new MenuItem(menu, 2);
        }
    }

    /**
     * The old items are disposed first, so the menu is rebuilt from scratch for the current
     * selection.
     */
    @Override
    protected void fillMenu(Menu menu1) {
        final MenuItem[] menuItems = menu1.getItems();
        for(MenuItem item : menuItems) {
            item.dispose();
        }
        final Object[] rd = this.getSelectedData();

        if (rd == null || rd.length == 0) {
            addConnectItems(menu1);
        } else {
            // The first selected node decides which builder runs, even when the selection mixes
            // kinds; the builders' state methods then look at the whole selection. The cast
            // requires tree data to be StatsNodes.
            final StatsNode node = (StatsNode) rd[0];
            // Each node kind gets the builder whose items and menu state are its own.
            if (node instanceof t3.utils.tree.UserItem) {
                addDefaultOpenItems(menu1);
            } else if (node instanceof t3.utils.tree.CollectionNode) {
                buildCollectionMenu(menu1);
            } else if (node instanceof t3.utils.tree.ConnectionNode) {
                buildTableMenu(menu1);
            } else if (node instanceof t3.utils.tree.ServerNode) {
                addDatabaseItems(menu1);
            } else if (node instanceof t3.utils.tree.View) {
                buildViewMenu(menu1);
            } else if (node instanceof t3.utils.tree.RoleItem) {
                addSecondaryOpenItems(menu1);
            } else if (node instanceof t3.utils.tree.Index) {
                addSelectionItems(menu1);
            } else if (node instanceof t3.utils.tree.ReplicaMemberItem) {
                addOpenDirectItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.CollectionIndex) {
                addViewsItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.CollectionRelated) {
                addCollectionListItems(menu1);
            } else if (node instanceof t3.utils.tree.SystemCollection) {
                addCollectionItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.CollectionItem) {
                addCollectionsItems(menu1);
            } else if (node instanceof t3.utils.tree.IndexNode) {
                addIndexItems(menu1);
            } else if (node instanceof t3.utils.tree.folders.GridFsItem) {
                addBucketsItems(menu1);
            } else if (node instanceof t3.utils.tree.GridFsBucket) {
                addBucketItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.FunctionsFolder) {
                addStoredFunctionItems(menu1);
            } else if (node instanceof t3.utils.tree.ShardItem) {
                addDefaultActionItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.UsersFolder) {
                addObjectItems(menu1);
            } else if(node instanceof t3.utils.tree.folders.RolesFolder) {
                addRoleItems(menu1);
            }
        }
        // Refresh and disconnect items are appended for every selection, including an empty one.
        addGlobalItems(menu1, rd);
    }

    /**
     * The collection is read when the menu is built, so the item opens that collection even if the
     * selection changes before the item is chosen.
     */
    private void addOpenCollectionHistoryItem(Menu menu) {
        t3.utils.tree.CollectionNode item = (t3.utils.tree.CollectionNode) this.getSelectedObject();
        t3.utils.gui.TextMenuItem mi = new t3.utils.gui.TextMenuItem(menu, 0);
        mi.setText("Open Collection History");
        mi.initialize();
        mi.addSelectionListener(new OpenCollectionHistoryListener(this, item));
    }

    /**
     * cons holds the connection of every top-level server, and connections holds the distinct
     * connections of the selected nodes, with replica members left out. The disconnect items are
     * enabled from these two.
     */
    private void addGlobalItems(Menu menu1, Object[] ln) {
        final List cons = this.getServerConnections();
        final Set connections = Arrays.stream(ln)
                .filter(StatsNode.class::isInstance)
                .map(StatsNode.class::cast)
                .filter(d -> !(d instanceof t3.utils.tree.ReplicaMemberItem))
                .map(StatsNode::getConnection)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        final t3.utils.gui.TextMenuItem refreshItem = new t3.utils.gui.TextMenuItem(menu1, 0);
        refreshItem.setText("&Refresh All");
        refreshItem.initialize();
        refreshItem.setEnabled(!cons.isEmpty());
        ShortcutUtils.setAccelerator(refreshItem, ShortcutCommand.CONNECTION_TREE_REFRESH_ALL);
        refreshItem.addSelectionListener(new RefreshAllListener(this));

        ConnectionMenuExtensions.getInstance().addItems(menu1, connections, ln);
        new MenuItem(menu1, 2);

        final t3.utils.gui.TextMenuItem disconnect = new t3.utils.gui.TextMenuItem(menu1, 0);
        // One distinct connection reads "Disconnect"; zero or several read "Disconnect Selected".
        disconnect.setText(connections.size() == 1 ? "Disconnect" : "Disconnect Selected");
        disconnect.initialize();
        disconnect.setEnabled(!connections.isEmpty());
        ShortcutUtils.setAccelerator(disconnect, ShortcutCommand.CONNECTION_TREE_DISCONNECT);
        disconnect.addSelectionListener(new DisconnectSelectedListener(this));

        final t3.utils.gui.TextMenuItem disconnectOthers = new t3.utils.gui.TextMenuItem(menu1, 0);
        disconnectOthers.setText("Disconnect Others");
        disconnectOthers.initialize();
        // Enabled when some but not all open connections are selected: with three servers open,
        // selecting nodes on one enables it, and selecting nodes on all three disables it.
        disconnectOthers.setEnabled(connections.size() > 0 && connections.size() < cons.size());
        disconnectOthers.addSelectionListener(new DisconnectOthersListener(this, cons, connections));

        final t3.utils.gui.TextMenuItem disconnectItem = new t3.utils.gui.TextMenuItem(menu1, 0);
        disconnectItem.setText("Disconnect All");
        disconnectItem.initialize();
        disconnectItem.setEnabled(!cons.isEmpty());
        disconnectItem.addSelectionListener(new DisconnectAllListener(this, cons));
    }

    /**
     * Disconnects every connection of the selected nodes, then sends each main and secondary panel
     * the new server list.
     */
    final void refreshTree() {
        disconnectItems(getSelectedData());
        notifyPanels();
    }

    /**
     * Main listeners go first, then secondary ones; the server list is read again for each panel.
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

    /**
     * Disposes the controls of panels whose matchConnection returns -1 for this connection and
     * name. Panels are collected first and disposed afterwards. Only aggregation editors and
     * editor tabs are disposed; other kinds of panel stay open.
     */
    public void closeMismatchedPanels(Connection connection, String name) {
        List<t3.eldanex.gui.panels.ViewListener> closableListeners = new ArrayList<>();
        for (t3.eldanex.gui.panels.ViewListener panel : mainListeners) {
            if (panel.matchConnection(connection, name) == -1) {
                closableListeners.add(panel);
            }
        }
        for (t3.eldanex.gui.panels.ViewListener panel : secondaryListeners) {
            if (panel.matchConnection(connection, name) == -1) {
                closableListeners.add(panel);
            }
        }

        for (t3.eldanex.gui.panels.ViewListener panel : closableListeners) {
            if (panel instanceof AggregationEditor) {
                ((AggregationEditor) panel).getControl().dispose();
            } else if (panel instanceof t3.utils.editor.tabs.EditorTab) {
                ((t3.utils.editor.tabs.EditorTab) panel).getControl().dispose();
            }
        }
    }

    public void notifyItemChanged(Connection connection, t3.utils.tree.ConnectionNode database,
            t3.utils.tree.NamespaceItem child, String name) {
        changeListeners.forEach(listener -> listener.onItemChanged(connection, database, child, name));
    }

    /**
     * A database reports its name with no collection, a collection or view reports its full
     * namespace, and other nodes report nothing.
     */
    public void notifyItemSelected(StatsNode node) {
        if (node instanceof t3.utils.tree.ConnectionNode) {
            t3.utils.tree.ConnectionNode database = (t3.utils.tree.ConnectionNode) node;
            selectionListeners.forEach(listener -> listener.onItemSelected(database.getConnection(), database.getName(), null));
        } else if (node instanceof t3.utils.tree.NamespaceItem) {
            t3.utils.tree.NamespaceItem child = (t3.utils.tree.NamespaceItem) node;
            selectionListeners.forEach(listener -> listener.onItemSelected(child.getConnection(), child.getDatabaseName(), child.getName()));
        }
    }

    private void disconnectItem(Object object) {
        disconnectItems(new Object[] { object });
    }

    // Direct connections are left connected.
    private void disconnectItems(Object[] items) {
        // Collecting into a set disconnects each connection once, even when several of its nodes
        // are selected.
        Arrays.stream(items).filter(StatsNode.class::isInstance).map(StatsNode.class::cast)
        .filter(d -> !(d instanceof t3.utils.tree.ReplicaMemberItem))
        .map(StatsNode::getConnection).collect(Collectors.toSet()).forEach(appWindow.getConnectionManager()::disconnect);
    }

    /**
     * Disconnects every listed connection that is not in remain, then notifies the panels once.
     */
    void disconnectExcept(List connections, Set remain) {
        for (final Connection c : (List<Connection>)connections) {
            if (!remain.contains(c)) {
                appWindow.getConnectionManager().disconnect(
                        c);
            }
        }
        notifyPanels();
    }

    public void openSelectedItem() {
        Object selectedObject = getSelectedObject();
        if (selectedObject instanceof StatsNode) {
            appWindow.getEditorManager().open(((StatsNode) selectedObject).getConnection(), selectedObject);
        }
    }

    /**
     * With nothing selected, the editor manager is asked to close with a null connection and a
     * null node.
     */
    public void closeSelectedItem() {
        Object selectedObject = getSelectedObject();
        Connection connection = null;
        if (selectedObject != null) {
            connection = ((StatsNode) selectedObject).getConnection();
        }
        appWindow.getEditorManager().close(connection, selectedObject);
    }

    /**
     * Adds a Server Info cascade for the first selected node's connection. A connection in
     * MULTIPLE cluster mode with more than one proxy config gets submenus that list every server
     * config; otherwise each entry acts on the whole connection.
     */
    private void buildServerInfoMenu(final Menu m) {
        TextMenuItem parentMenuItem = new TextMenuItem(m, SWT.CASCADE);
        parentMenuItem.setText("Server In&fo");
        parentMenuItem.initialize();

        Menu subMenu = new Menu(m);
        parentMenuItem.setMenu(subMenu);

        StatsNode statsNode = (StatsNode) this.getSelectedObject();
        List<ConnectionConfig> configs = statsNode.getConnection().getServerConfigs();
        List<ConnectionConfig> directConfigs = configs.stream().filter(c -> c instanceof ConnectionProxyConfig)
                .collect(Collectors.toList());

        // Example: three configs, two of them proxy configs, give Charts, Status and Build Info
        // submenus with three entries each, one for every config including the one that is not a
        // proxy.
        if (statsNode.getConnection().getClusterConnectionMode().equals(ClusterConnectionMode.MULTIPLE) && directConfigs.size() > 1) {
            // chartsMenu stays null when charts are off, and the loop checks the same feature
            // before using it.
            Menu chartsMenu = null;
            if (AppInfo.isFeatureEnabled(Feature.SERVER_STATUS_CHARTS)) {
                TextMenuItem chartsCascadeMenuItem = new TextMenuItem(subMenu, SWT.CASCADE);
                chartsMenu = new Menu(subMenu);

                chartsCascadeMenuItem.setText("Server Status &Charts");
                chartsCascadeMenuItem.setMenu(chartsMenu);
            }

            TextMenuItem statusCascadeMenuItem = new TextMenuItem(subMenu, SWT.CASCADE);
            Menu statusMenu = new Menu(subMenu);

            statusCascadeMenuItem.setText("Server Stat&us");
            statusCascadeMenuItem.setMenu(statusMenu);

            TextMenuItem buildCascadeMenuItem = new TextMenuItem(subMenu, SWT.CASCADE);
            Menu buildMenu = new Menu(subMenu);

            buildCascadeMenuItem.setText("Server &Build Info");
            buildCascadeMenuItem.setMenu(buildMenu);

            for (ConnectionConfig config : configs) {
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
     * Returns the selected collections that are not excluded. The result is an empty list when the
     * selection is empty, fails isValidSelection, or holds anything whose class is not exactly
     * CollectionNode, so subclasses count as other nodes. Null entries are skipped.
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

    /**
     * Works like getSelectedCollections, but for views and with instanceof, so subclasses of View
     * count; a null entry empties the result.
     */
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
     * Databases are not filtered by their excluded state, unlike the other getSelected lists.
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

    /**
     * Puts the nodes into one list per connection. It relies on the map's get returning a list for
     * a new connection, built by the factory passed in. The pairs follow the map's entry order.
     */
    List<Pair<Connection, List<StatsNode>>> groupByConnection(java.util.Collection<StatsNode> statsNodes) {
        Map<Connection, List<StatsNode>> connectionGroups = new MultiValueMap<>(connection -> new ArrayList<>());
        statsNodes.forEach(statsNode -> connectionGroups.get(statsNode.getConnection()).add(statsNode));
        return connectionGroups.entrySet().stream()
                .map(entry -> new Pair<>(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Fills a new copy buffer with the selected collections. The old buffer is replaced before the
     * checks, so a selection that fails them leaves an empty buffer and shows no hint: a node that
     * is not a collection, or collections from two databases, clear the list and return.
     */
    public void copyCollections() {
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

    /**
     * Fills a new buffer with one entry per selected index and records a telemetry event for each
     * one; the analytics call and the hint follow the loop.
     */
    public void copyIndexes() {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        final Object[] data = getSelectedData();
        if (data == null || data.length == 0) {
            return;
        }

        copyBuffer = new CopyBuffer();
        for (Object descriptor : data) {
            if (!(descriptor instanceof Index)) {
                copyBuffer.copiedItems.clear();
                return;
            }

            final Index index = (Index) descriptor;
            addIndexToBuffer(copyBuffer, new IndexEntry(index.getConnection(), index.getDatabaseName(),
                    index.getCollectionName(), index.getIndexName()));
            Telemetry.getInstance().record(UsageEvent.INDEX_COPIED);
        }

        Analytics.INSTANCE.logIndexCopy();

        showIndexCopyHint();
    }

    /**
     * Index names are compared on their own, without connection, database or collection: copying
     * the _id_ index of two collections counts as a duplicate, shows an error and empties the
     * buffer's index list.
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

    /**
     * Replaces the buffer with this one index. A missing or disconnected connection, or a blank
     * name, leaves the old buffer untouched.
     */
    public void copyIndex(Connection connection, String db, String collection, String indexName) {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

        if (null == connection || !connection.isConnected() ||
                StringUtils.isBlank(db) || StringUtils.isBlank(collection) || StringUtils.isBlank(indexName)) {
            return;
        }

        copyBuffer = new CopyBuffer();
        addIndexToBuffer(copyBuffer, new IndexEntry(connection, db, collection, indexName));

        Analytics.INSTANCE.logIndexCopy();
        showIndexCopyHint();
    }

    /**
     * Pastes only when indexes are buffered and the target is complete; fields may be an empty
     * list but not null. The index manager is given the buffer's copiedItems.
     */
    public void pasteIndexes(Connection connection, String db, String collection, List fields) {
        if (CollectionUtils.isNotEmpty(copyBuffer.indexes())
                && null != connection && StringUtils.isNotBlank(db)
                && StringUtils.isNotBlank(collection) && null != fields) {

            Analytics.INSTANCE.logIndexPaste();

            appWindow.getIndexManager().pasteIndexes(copyBuffer.copiedItems, new CollectionTarget(connection, db, collection, fields));
        }
    }

    /**
     * Works like copyCollections, except that a system collection that is not copyable also
     * empties the list.
     */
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
     * Same rules as copyViews, applied to GridFS buckets.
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

    /**
     * Opens the view through the collection manager, unlike openView(View), which opens a target
     * tab.
     */
    public void openView() {
        Object selectedObject = getSelectedObject();
        if (selectedObject instanceof View) {
            appWindow.getCollectionManager().openView((View) selectedObject);
        }
    }

    /**
     * A collection or view is dropped by namespace; a database or a views folder is handed to
     * dropSelected.
     */
    public void deleteSelected() {
        Object selectedObject = getSelectedObject();
        if (selectedObject instanceof NamespaceItem) {
            NamespaceItem collection = (NamespaceItem) selectedObject;
            String db = collection.getDatabaseName();
            String coll = collection.getName();
            appWindow.getCollectionManager().dropCollection(collection.getConnection(), db, coll);
        } else if (selectedObject instanceof ConnectionNode || selectedObject instanceof CollectionIndex) {
            appWindow.getCollectionManager().dropSelected();
        }
    }

    /**
     * Copies the selected nodes' names, one per line with the platform line separator: collections
     * orders and users give "orders", then "users" on the next line. Any node that is not a
     * StatsNode stops the copy and leaves the clipboard as it was.
     */
    public void copySelectedNames() {
        Object[] selectedObjects = getSelectedData();
        if (selectedObjects == null || selectedObjects.length == 0) {
            return;
        }

        OpenSelectedFlag flag = openSelectedFlag();
        if (!flag.copyNameEnabled) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedObjects.length; i++) {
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

    /**
     * Needs exactly one selected node and expects it to be a server node; the dialog shows that
     * server's URI together with the export settings.
     */
    final void exportUri() {
        final Object[] data = getSelectedData();
        if (data == null || data.length != 1) {
            return;
        }

        ExportUriDialog d = new ExportUriDialog(AppWindow.getShell(), true);
        d.setUri(((ServerNode) data[0]).getConnection().getUri());
        d.setConfig(appWindow.getPreferenceManager().getPreferences().getExportSettings());
        d.setTitle("Export URI");
        d.open();
    }

    /**
     * Copies the alias of the one selected node; a failed feature check or a multi-selection
     * copies nothing.
     */
    public void copyItemAlias() {
        if (!AppInfo.checkFeatureAccess(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        final Object[] data = getSelectedData();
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
        if (data == null || data.length != 1) {
            return;
        }

        final Object descriptor = data[0];
        if (descriptor instanceof StatsNode) {
            ClipboardUtil.copyToClipboard(((StatsNode) descriptor).getAnnotations());
        }
    }

    /**
     * Copies according to the kind of the first selected node; each kind copies only when its
     * state's copyEnabled flag is set.
     */
    public void copySelected() {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }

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
            // Indexes read copyEnabled from menuStateFactory.getMenuState rather than from a state
            // method of this class.
            if (menuStateFactory.getMenuState(SelectionSet.of(getSelectedData())).copyEnabled) {
                copyIndexes();
            }
        }
    }

    /**
     * Copies every selected database, skipping other nodes, and marks the buffer as holding whole
     * databases. A database with no loaded children has them read through the content provider
     * first. The hint is shown even when no database was selected.
     */
    public void copyDatabases() {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        List selectedItems = getSelectedItems();
        copyBuffer = new CopyBuffer();

        selectedItems.stream().filter(item -> item instanceof ConnectionNode)
                .map(node -> (ConnectionNode) node).forEach(database -> {
            // load the database's children before it is copied
            if (((ConnectionNode) database).isEmpty()) {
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

    /**
     * Copies the contents of the single focused database; unlike copyDatabases, this leaves
     * wholeDatabases unset. A copy-restricted database leaves the old buffer in place.
     */
    public void copyDatabaseCollections() {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        final Object highlighted = getFocusedObject();
        if (!(highlighted instanceof ConnectionNode)) {
            return;
        }
        final ConnectionNode database = (ConnectionNode) highlighted;

        if (database.isCopyRestricted()) {
            return;
        }
        copyBuffer = new CopyBuffer();
        copyBuffer.databases.add(database);

        ErrorDialogs.openMessage(AppWindow.getShell(), "Copy Collections",
                "How to copy collections between databases:\n\nRight-click your target database, then choose \"Paste Collections\".",
                MessageDialog.INFORMATION, "copy_collections", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
    }

    /**
     * Copies all collections of the single focused collections folder. An unloaded or empty folder
     * leaves the old buffer untouched. The folder's item list goes into the buffer as getItems
     * returns it.
     */
    public void copyCollectionGroup() {
        if (!AppInfo.checkFeature(control.getShell(), Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        final Object highlighted = getFocusedObject();
        if (!(highlighted instanceof CollectionItem)) {
            return;
        }
        final CollectionItem item = (CollectionItem) highlighted;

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
        return !copyBuffer.collections.isEmpty();
    }

    @Deprecated
    public boolean hasConnections() {
        return !copyBuffer.nodes.isEmpty();
    }

    /*
     * Tree Actions
     */

    public void refreshSelection() {
        // Acts only on a single selected node. A database is refreshed through its connection's
        // services; a collection has its cached data invalidated and its document count logged.
        // Other kinds are ignored.
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        Object obj = selected[0];
        if (obj instanceof ConnectionNode) {
            ConnectionNode server = (ConnectionNode) obj;
            Connection c = server.getConnection();
            if (c != null) {
                c.getServices().refreshDatabase(server.getName());
            }
        }
        else if (obj instanceof CollectionNode) {
            CollectionNode node = (CollectionNode) obj;
            Connection c = node.getConnection();
            if (c == null) {
                return;
            }
            c.getServices().invalidateCollection(node.getDatabaseName(), node.getName());

            // Log the collection's document count once per collection
            String collectionKey = node.getParent().getName() + "." + node.getDatabaseName() + "." + node.getName();
            // Key example: parent node srv, database sales and collection orders give
            // srv.sales.orders. A key that was already sent ends here, so each collection's count
            // is logged once.
            if (UsageTracker.INSTANCE.isCollectionDataAlreadySent(collectionKey)) {
                return;
            }
            ListenableFuture<DocumentNode2> future = c.getServices().countDocuments(node.getDatabaseName(), node.getName());
            // The listener runs on the thread that completes the future (Runnable::run). The
            // future is already done by then, so the 100 ms timeout in get does not wait; failures
            // are ignored and nothing is logged.
            future.addListener(() -> {
                DocumentNode2 res = null;
                try {
                    res = future.get(100, TimeUnit.MILLISECONDS);
                } catch (Exception ex) {
                    // Ignore.
                }
                if (res != null) {
                    Object count = res.get("count");
                    // Only a numeric count is logged, narrowed to int.
                    if (count instanceof Number) {
                        UsageTracker.INSTANCE.logDocumentCount(node, ((Number) count).intValue());
                    }
                }
            }, Runnable::run);
        }
    }

    /**
     * Opens the selected server, database or collection as a target in the active tab. Another
     * piece also named this openSelectedItem; that name is kept for the editor-manager open above.
     */
    void openSelectedTarget() {
        // A server gives a connection-only target. A collection, database or folder gives its
        // database, plus the collection's name for a collection node. Other nodes, and empty
        // database nodes, open nothing.
        Object obj = getSelectedObject();
        if (obj == null) {
            return;
        }
        ConnectionNode db = null;
        CollectionNode coll = null;
        Connection c;
        if (obj instanceof ServerNode) {
            c = ((ServerNode) obj).getConnection();
        }
        else {
            if (obj instanceof CollectionNode) {
                coll = (CollectionNode) obj;
                db = coll.getDatabase();
            }
            else if (obj instanceof ConnectionNode) {
                db = (ConnectionNode) obj;
            }
            else if (obj instanceof ContainerItem) {
                db = ((ContainerItem) obj).getDatabase();
            }
            else {
                return;
            }
            if (db.isEmptyNode()) {
                return;
            }
            c = db.getServer().getConnection();
        }
        appWindow.openTarget(appWindow.getActiveTab(),
            new CollectionTarget(c, db != null ? db.getName() : null, coll != null ? coll.getName() : null, null));
    }

    /*
     * Multi-Selection Actions
     */

    private void resetSelected() {
        // Acts only when exactly one node is selected; the item editor, if there is one, is reset.
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        ItemEditor editor = createItemEditor();
        if (editor != null) {
            editor.reset();
        }
    }

    /**
     * Every selected node is cast to ShardItem, so the selection must hold shard items only.
     */
    private void applySelectedNames() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        ItemEditor editor = createItemEditor();
        if (editor != null) {
            editor.applyNames(Arrays.stream(objects).map(ShardItem.class::cast).map(StatsNode::getName).collect(Collectors.toList()));
        }
    }

    /*
     * Function Actions
     */

    private void renameFunction() {
        // The single selected node is cast to ShardItem, and a cancelled prompt renames nothing.
        // On success the window's target actions learn the new name; errors are shown in a dialog.
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        ShardItem fn = (ShardItem) selected[0];
        String oldName = fn.getName();
        String newName = DialogUtils.promptName(AppWindow.getShell(), oldName);
        if (newName == null) {
            return;
        }
        appWindow.getServices().getConnectionOps().renameFunction(
            fn.getConnection(),
            fn.getDatabaseName(),
            oldName,
            newName,
            DialogUtils.inputTitle(AppWindow.getShell(), "Rename function"),
            (b) -> {
                if (b) {
                    appWindow.getTargetActions().renameItem(new ViewTarget(
                        fn.getConnection(),
                        fn.getDatabaseName()
                    ), oldName, newName);
                }
            },
            (e) -> {
                DialogUtils.showError(AppWindow.getShell(), e);
            }
        );
    }

    /**
     * Removes all selected functions after one confirmation. The folder of the first function
     * supplies the connection and database for all of them, so they must share that folder.
     */
    private void removeFunctions() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<ShardItem> fns = Arrays.stream(selected)
            .map(ShardItem.class::cast)
            .collect(Collectors.toList());
        List<String> names = fns.stream().map(ShardItem::getName).collect(Collectors.toList());
        FunctionsFolder group = (FunctionsFolder) fns.get(0).getGroup();
        String msg = DialogUtils.joinNames(names);
        if (!DialogUtils.confirm(AppWindow.getShell(), msg)) {
            return;
        }
        appWindow.getServices().getConnectionOps().removeFunctions(
            group.getConnection(),
            group.getDatabaseName(),
            names,
            () -> {
                appWindow.getTargetActions().forgetNames(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), names);
            },
            (e) -> {
                ErrorDialogs.showError(AppWindow.getShell(), "Remove functions", "Failed to remove function(s).", e);
            }
        );
    }

    /*
     * Principal actions
     */

    private void editPermissions() {
        // The selected node must be a users folder; OK sets the dialog's result as the permissions
        // of that database.
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        UsersFolder group = (UsersFolder) selected[0];
        PrincipalDialog dlg = new PrincipalDialog(AppWindow.getShell(), true, appWindow.getServices().getUserManager());
        dlg.init(group.getConnection(), group.getDatabaseName());
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().setPermissions(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), dlg.getResult());
        }
    }

    /**
     * The dialog starts from the user's stored details; OK saves its result under the user's name
     * in the user's database.
     */
    private void editUser() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        UserItem principal = (UserItem) selected[0];
        PrincipalDialog dlg = new PrincipalDialog(AppWindow.getShell(), false, appWindow.getServices().getUserManager());
        dlg.init(principal.getConnection(), principal.getDatabaseName());
        dlg.setPassword(principal.getUser().getDetails());
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().setUser(new ViewTarget(
                principal.getConnection(),
                principal.getDatabaseName()
            ), principal.getName(), dlg.getResult());
        }
    }

    /**
     * Drops all selected users after one confirmation: one user gives Drop user "reader"?, three
     * users give Drop 3 users?. The folder of the first user supplies the target. Both callbacks
     * run on the display thread, and both forget every requested user name from the target; the
     * error callback does so before showing which user failed.
     */
    private void dropUsers() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<UserItem> ui = Arrays.stream(selected)
            .map(UserItem.class::cast)
            .collect(Collectors.toList());
        List<UserData> users = ui.stream().map(UserItem::getUser).collect(Collectors.toList());
        String message;
        if (users.size() == 1) {
            message = "Drop user \"" + users.get(0).getName() + "\"?";
        }
        else {
            message = "Drop " + users.size() + " users?";
        }
        if (!ErrorDialogs.confirm(AppWindow.getShell(), "Drop User", message)) {
            return;
        }
        Display display = AppWindow.getShell().getDisplay();
        UsersFolder group = (UsersFolder) ui.get(0).getGroup();
        appWindow.getServices().getUserManager().dropUsers(
            group.getConnection(),
            group.getDatabaseName(),
            users,
            (users2) -> appWindow.getTargetActions().forgetUsers(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), users.stream()
                .map(UserData::getName)
                .collect(Collectors.toList())),
            (users2, user, e) -> {
                appWindow.getTargetActions().forgetUsers(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), users.stream()
                    .map(UserData::getName)
                    .collect(Collectors.toList()));
                String label;
                if (user == null) {
                    label = "";
                }
                else {
                    label = user.getName();
                }
                ErrorDialogs.showError(AppWindow.getShell(), "Drop Users", "Failed to drop user \"" + label + "\"", e);
            },
            display::asyncExec
        );
    }

    /*
     * Role actions
     */

    private void addRole() {
        // Starts the dialog with a new USER-type role that has an empty name and the folder's
        // database; OK adds the result to that database.
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        RolesFolder group = (RolesFolder) selected[0];
        RoleDialog dlg = new RoleDialog(AppWindow.getShell(), appWindow.getServices().getUserManager(), RoleDialogMode.ADD_NEW_2_6);
        dlg.init(group.getConnection());
        RoleData role = new RoleData("", group.getDatabaseName());
        role.setType(PrincipalType.USER);
        dlg.setRole(role);
        if (dlg.open() == Window.OK) {
            appWindow.getTargetActions().addRole(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), dlg.getResult());
        }
    }

    /**
     * Roles not of type USER open read-only and OK then saves nothing; USER roles open for
     * editing.
     */
    private void editRole() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length != 1) {
            return;
        }
        RoleItem role = (RoleItem) selected[0];
        RoleData roleData = role.getRole();
        RoleDialogMode mode;
        if (!roleData.getType().equals(PrincipalType.USER)) {
            mode = RoleDialogMode.VIEW_2_6;
        }
        else {
            mode = RoleDialogMode.EDIT_2_6;
        }
        RoleDialog dlg = new RoleDialog(AppWindow.getShell(), appWindow.getServices().getUserManager(), mode);
        dlg.init(role.getConnection());
        dlg.setRole(roleData);
        if (dlg.open() == Window.OK && mode != RoleDialogMode.VIEW_2_6) {
            appWindow.getTargetActions().updateRole(new ViewTarget(
                role.getConnection(),
                role.getDatabaseName()
            ), dlg.getResult());
        }
    }

    /**
     * Works like dropUsers. The remove call gets only the connection and the roles, while the
     * forget callbacks use the folder's database.
     */
    private void removeRoles() {
        Object[] selected = getSelectedData();
        if (selected == null || selected.length == 0) {
            return;
        }
        List<RoleItem> ri = Arrays.stream(selected)
            .map(RoleItem.class::cast)
            .collect(Collectors.toList());
        List<RoleData> roles = ri.stream().map(RoleItem::getRole).collect(Collectors.toList());
        String message;
        if (roles.size() == 1) {
            message = "Remove role \"" + roles.get(0).getName() + "\"?";
        }
        else {
            message = "Remove " + roles.size() + " roles?";
        }
        if (!ErrorDialogs.confirm(AppWindow.getShell(), "Remove Roles", message)) {
            return;
        }
        Display display = AppWindow.getShell().getDisplay();
        RolesFolder group = (RolesFolder) ri.get(0).getGroup();
        appWindow.getServices().getUserManager().removeRoles(
            group.getConnection(),
            roles,
            (list) -> appWindow.getTargetActions().forgetRoles(new ViewTarget(
                group.getConnection(),
                group.getDatabaseName()
            ), list.stream()
                .map(RoleData::getName)
                .collect(Collectors.toList())),
            (list, role, e) -> {
                appWindow.getTargetActions().forgetRoles(new ViewTarget(
                    group.getConnection(),
                    group.getDatabaseName()
                ), list.stream()
                    .map(RoleData::getName)
                    .collect(Collectors.toList()));
                String label;
                if (role == null) {
                    label = "";
                }
                else {
                    label = role.getName();
                }
                ErrorDialogs.showError(AppWindow.getShell(), "Remove Roles", "Failed to remove role \"" + label + "\"", e);
            },
            display::asyncExec
        );
    }

    /*
     * Tree Actions
     */

    final void enableItem() {
        // Includes the node again: marks it enabled and puts it back into its server's group under
        // the root, creating the group when it is missing. Both the root and the server node are
        // then refreshed. A node with no parent server is only marked enabled.
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        item.setEnabled(true);
        // The root node is the data of the tree's first top-level item.
        RootNode root = (RootNode) connectionTree.getItem(0).getData();
        ServerNode parent = item.getParent();
        if (parent == null) {
            return;
        }
        // Find the collector group of the item's connection
        ConnectionGroup group = null;
        for (ConnectionGroup tmp : (List<ConnectionGroup>) root.getChildren()) {
            // Groups are matched by the connection of the group and of the item's server node.
            if (tmp.getConnection().equals(parent.getConnection())) {
                group = tmp;
                break;
            }
        }
        if (group == null) {
            // No group for this connection yet; create one
            group = new ConnectionGroup(root, parent);
        }
        // Add item back to the collector
        group.add(item);
        viewer.refresh(root, true);
        viewer.update(root, null);
        // In addition to refreshing the root, refresh the connection item
        viewer.refresh(parent, true);
        viewer.update(parent, null);
    }

    /**
     * Marks the node disabled and takes it out of its server's group, dropping the group once it
     * has no items. With no parent server, or no matching group, the node is only marked disabled.
     */
    final void disableItem() {
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        item.setEnabled(false);
        RootNode root = (RootNode) connectionTree.getItem(0).getData();
        ServerNode parent = item.getParent();
        if (parent == null) {
            return;
        }
        // Find the collector group of the item's connection
        ConnectionGroup group = null;
        for (ConnectionGroup tmp : (List<ConnectionGroup>) root.getChildren()) {
            if (tmp.getConnection().equals(parent.getConnection())) {
                group = tmp;
                break;
            }
        }
        if (group == null) {
            return;
        }
        // Remove the item from the collector
        group.remove(item);
        // If there's no more data to collect, just remove the
        // connection group from the collector.
        if (group.getItems().isEmpty()) {
            root.remove(group);
        }
        viewer.refresh(root, true);
        viewer.update(root, null);
        // In addition to refreshing the root, refresh the connection item
        viewer.refresh(parent, true);
        viewer.update(parent, null);
    }

    /**
     * Asks for a new alias and stores it trimmed; cancelling changes nothing. The edit flag only
     * chooses the dialog's wording.
     */
    final void editAlias(boolean edit) {
        if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        String template = "%s Alias for %s. Aliases are only saved locally.";
        InputDialog dialog = new AliasDialog(
            this,
            AppWindow.getShell(),
            edit ? "Edit Alias" : "Add Alias",
            edit ? String.format(template, "Edit the", item.getName()) : String.format(template, "Add an", item.getName()),
            item
        );
        if (dialog.open() != Window.OK) {
            return;
        }
        item.setAlias(dialog.getValue().trim());
        updateItem(item);
    }

    final void resetAlias() {
        if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.ITEM_ALIAS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        item.clearAlias();
        updateItem(item);
    }

    /**
     * Tells change listeners first, closes panels that no longer match a collection's database or
     * a database's name, and then refreshes the node and the whole tree.
     */
    private void updateItem(StatsNode item) {
        notifyItemEvent(item);
        if (item instanceof CollectionNode) {
            CollectionNode coll = (CollectionNode) item;
            closeMismatchedPanels(item.getConnection(), coll.getDatabase().getName());
        }
        else if (item instanceof ConnectionNode) {
            ConnectionNode node = (ConnectionNode) item;
            closeMismatchedPanels(item.getConnection(), node.getName());
        }
        viewer.refresh(item, true);
        viewer.update(item, null);
        // Refresh the whole tree as well
        viewer.refresh();
    }

    /**
     * Stores the dialog's note as entered, without trimming; cancelling changes nothing.
     */
    final void editNote(boolean edit) {
        if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode item = (StatsNode) obj;
        StyledString coloredName = StyleUtils.styledName(item.getName(), item.getAnnotation());
        NoteDialog dialog = new NoteDialog(
            AppWindow.getShell(),
            edit ? "Edit Note" : "Add Note",
            edit ? new StyledString("Edit the Note for ").append(coloredName) : new StyledString("Add a Note for ").append(coloredName),
            item.getNote()
        );
        if (dialog.open() != Window.OK) {
            return;
        }
        item.setNote(dialog.getValue());
        viewer.refresh(item, true);
        viewer.update(item, null);
    }

    final void clearNote() {
        if (!AppInfo.isFeatureEnabled(AppWindow.getShell(), Feature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        StatsNode node = (StatsNode) obj;
        node.clearNote();
        viewer.refresh(node, true);
        viewer.update(node, null);
    }

    final void onSelectionCleared() {
    }

    public SelectionChecker getFilterModel() {
        return menuStateFactory;
    }

    public CopyBuffer getConnectionsModel() {
        return copyBuffer;
    }

    /**
     * The data of each selected row, in selection order, or null when the tree is disposed. The
     * entries are whatever the rows hold and are not filtered, so callers test their types.
     */
    public Object[] getSelectedData() {
        if (connectionTree.isDisposed()) {
            return null;
        }
        TreeItem[] selection = connectionTree.getSelection();
        if (selection == null) {
            return null;
        }
        return Arrays.stream(selection).map(Widget::getData).toArray();
    }

    /**
     * Unlike getSelectedData, this keeps only StatsNodes and returns an empty list instead of
     * null.
     */
    public List getSelectedItems() {
        if (connectionTree.isDisposed()) {
            return new ArrayList<>();
        }
        TreeItem[] selection = connectionTree.getSelection();
        if (selection == null) {
            return new ArrayList<>();
        }
        List list = new ArrayList<>();
        for (TreeItem item : selection) {
            Object obj = item.getData();
            if (obj instanceof StatsNode) {
                list.add((StatsNode) obj);
            }
        }
        return list;
    }

    /**
     * The first selected node, or null for an empty selection. The tree must not be disposed,
     * because a null array from getSelectedData is not checked here.
     */
    private Object getSelectedObject() {
        Object[] objects = getSelectedData();
        if (objects.length == 0) {
            return null;
        }
        return objects[0];
    }

    /**
     * Non-null only when exactly one node is selected, so the actions built on it do nothing for a
     * multi-selection.
     */
    private Object getFocusedObject() {
        Object[] objects = getSelectedData();
        if (objects.length != 1) {
            return null;
        }
        return objects[0];
    }

    // True when none of the selected items belongs to a connection in the copy buffer
    private boolean isNewSelection(Object[] selection) {
        // Example: when the buffer's nodes come from connection A, selecting a node on B gives
        // true and selecting a node on A gives false.
        Set copyKeys = (Set) copyBuffer.nodes.stream()
            .map(n -> n.getConnection().getKey())
            .collect(Collectors.toSet());
        return Arrays.stream(selection)
            .filter(o -> o instanceof StatsNode)
            .map(o -> ((StatsNode) o).getConnection().getKey())
            .noneMatch(key -> copyKeys.contains(key));
    }

    public Connection getConnectionByUuid(UUID uuid) {
        TreeItem item = findItemByUuid(uuid);
        if (item != null) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                return conn.getConnection();
            }
        }
        return null;
    }

    /**
     * Searches top-level rows only; an unusable tree gives null.
     */
    private TreeItem findItemByUuid(UUID uuid) {
        Tree tree = getTree();
        if (SwtUtils.isUnusable(tree)) {
            return null;
        }
        for (TreeItem item : tree.getItems()) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                if (conn.getConnection().getConfig().getUuid().equals(uuid)) {
                    return item;
                }
            }
        }
        return null;
    }

    // NavigationHandler Methods

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public String getStateKey() {
        return "OpenConnectionsTree";
    }

    public ConnectionStateMap captureState() {
        ConnectionStateMap stateMap = new ConnectionStateMap();
        writeState(stateMap);
        return stateMap;
    }

    /**
     * Writes one state node per top-level server under "connectionNodes": the server's own writeTo
     * output plus whether its row is expanded. Other top-level rows are not saved.
     */
    @SuppressWarnings("unchecked")
    public void writeState(ConnectionStateMap map) {
        List connectionList = new ArrayList();
        TreeItem[] items = getTree().getItems();
        for (TreeItem item : items) {
            Object data = item.getData();
            if (data instanceof ServerNode) {
                ServerNode conn = (ServerNode) data;
                StateNode node = new StateNode(conn.writeTo(map));
                node.put("expanded", item.getExpanded());
                connectionList.add(node.toMap());
            }
        }
        map.put("connectionNodes", connectionList);
    }

    /**
     * Reads the "connectionNodes" list, which must be present, and each entry must carry the
     * expanded flag. Every saved server is restored in its own runLater: added to the window's
     * server connections, expanded again if it was saved expanded, connected by UUID, and followed
     * by a full refresh, so n servers refresh the tree n times.
     */
    @SuppressWarnings({"unchecked"})
    public void restoreState(ConnectionStateMap map) {
        List<Map> list = (List<Map>) map.get("connectionNodes");
        list.stream()
            .map(StateNode::new)
            .forEach(n -> runLater(() -> {
                ParamMap params = new ParamMap();
                // A server that cannot be restored is skipped, but the refresh at the end of its
                // runnable still runs.
                ServerNode conn = (ServerNode) NavigationHandler.restore(ServerNode.class, n.toMap(), params);
                if (conn != null) {
                    appWindow.getServices().getServerConnections().add(conn);

                    if (((Boolean) n.get("expanded")).booleanValue()) {
                        SwtUtils.runOnTree(getTree(), (Runnable) () -> viewer.setExpandedState(conn, true));
                    }

                    UUID uuid = conn.getConnection().getUuid();
                    appWindow.getServices().connect(uuid);
                }
                refreshAll(true);
            }));
    }

    @Override
    public StateMap getState() {
        return captureState();
    }

    /**
     * Bucket menu: the GridFS view is the default item with Enter, followed by export, copy, copy
     * name, per-item actions, drop, IntelliShell and server info, with a separator after the
     * groups that have one.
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
     * Menu state for system collection nodes. Any index in the selection leaves the state fresh,
     * as do no collection nodes or no connection. The single-item actions need one collection on
     * one connection and nothing else.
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
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object o = array[i];
            if (o instanceof StatsNode) {
                connection = ((StatsNode)o).getConnection();
            }
        }
        // allSameKind is asked only when all nodes share a connection; multipleType holds both
        // conditions.
        final boolean sameConnection = this.menuStateFactory.allSameConnection(selection);
        final boolean multipleType = sameConnection && this.menuStateFactory.allSameKind(selection);
        boolean onlyCollections = true;
        Object[] array2;
        for (int length2 = (array2 = selection).length, j = 0; j < length2; ++j) {
            final Object sel = array2[j];
            if (sel instanceof CollectionNode) {
                collections.add((CollectionNode)sel);
            }
            else {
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
        // allConnected becomes false as soon as one collection is found disconnected.
        boolean allConnected = true;
        for (final CollectionNode collection : collections) {
            if (!collection.isConnected()) {
                allConnected = false;
                break;
            }
        }
        final boolean isNonSystem = !SelectionChecks.containsSystem(collections);
        final boolean isNonReadOnly = !SelectionChecks.containsReadOnly(collections);
        // One flag drives most single-item items: it is true for one collection on its own and
        // false for two.
        final boolean enableIntelliShell = sameConnection && onlyCollections && collections.size() == 1;
        s.canOpenIntelliShell = enableIntelliShell;
        s.canOpenDefault = enableIntelliShell;
        s.canAddIndex = (isNonReadOnly && enableIntelliShell);
        s.canOpenSql = enableIntelliShell;
        s.canOpenAggregation = s.canOpenDefault;
        s.canOpenMapReduce = s.canOpenDefault;
        s.canSearch = s.canOpenDefault;
        // Copy needs all nodes of one kind on one connection, all connected, and none a system
        // node.
        s.canCopy = (isNonSystem && multipleType && onlyCollections && allConnected);
        s.canCopyName = (isNonSystem && onlyCollections);
        s.canExport = (isNonSystem && this.canExportSelection());
        s.canImport = (isNonReadOnly && enableIntelliShell);
        // Add View also needs a connection that supports 3.3.
        s.canAddView = (isNonReadOnly && enableIntelliShell && connection.supports(ConnectionCapability.of(3, 3)));
        s.canShowStatistics = enableIntelliShell;
        s.canShowOperations = enableIntelliShell;
        s.canCompare = (sameConnection && onlyCollections);
        s.canAnalyze = enableIntelliShell;
        s.canShowCollectionTools = enableIntelliShell;
        s.canShowStatistics = enableIntelliShell;
        s.canShowServerInfo = enableIntelliShell;
        s.multiple = (collections.size() > 1);
        return s;
    }
    
    /**
     * The menu for an empty selection holds only Connect and a separator before the global items.
     */
    private void addConnectItems(final Menu menu) {
        this.createConnectItem(menu, "Connect...");
        MenuSeparators.add(menu);
    }
    
    private TextMenuItem createConnectItem(final Menu menu, final String label) {
        final TextMenuItem result = new TextMenuItem(menu, 0);
        result.setText(label);
        result.initialize();
        ShortcutUtils.setAccelerator(result, ShortcutCommand.MAIN_MENU_FILE_CONNECT);
        result.addSelectionListener(new ConnectListener(this));
        return result;
    }
    
    /**
     * When canEditFunctions is set, the stored-functions item becomes the default item, with
     * Enter.
     */
    private void addCollectionItems(final Menu menu) {
        final MenuState s = this.getItemSelectionState();
        if (s.canEditFunctions) {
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
    
    /**
     * The collection-tab item becomes the default item whenever it is created; Enter goes to the
     * open item that matches the view-mode preference.
     */
    private void addSingleItemMenus(final Menu menu, final MenuState s) {
        if (s.canOpenDefault) {
            final TextMenuItem item = this.createOpenCollectionTabItem(menu);
            if (item != null) {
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
     * Every selected node must be a server node, otherwise the state is untouched. Connection
     * flags come from the first node only.
     */
    public MenuState getDatabaseSelectionState() {
        final MenuState s = new MenuState();
        final Object[] selection = this.getSelectedData();
        if (selection == null || selection.length == 0) {
            return s;
        }
        int nonNullCount = 0;
        Object[] array;
        for (int length = (array = selection).length, i = 0; i < length; ++i) {
            final Object sel = array[i];
            if (!(sel instanceof ServerNode)) {
                return s;
            }
            ++nonNullCount;
        }
        final boolean one = nonNullCount == 1;
        // The connection infos of everything in the buffer's entries, used to refuse pasting
        // databases back onto a connection they came from.
        final Set<ConnectionInfo> selectedConnections = (Set<ConnectionInfo>)this.copyBuffer.entries.stream().map(b -> b.getConnection().getInfo()).collect(Collectors.toSet());
        final ConnectionInfo info = ((ServerNode)selection[0]).getConnection().getInfo();
        final boolean canExport = !info.isReadOnly();
        // canAdd is false for system connections, and canExport is false for read-only ones.
        final boolean canAdd = !info.isSystem();
        // Needs exactly one server that has nothing in the copy buffer.
        boolean canPasteDatabases = nonNullCount == 1 && !selectedConnections.contains(info);
        // Needs one newly selected server, a non-empty buffer and a buffer filled by a cut.
        final boolean canPasteCollections = one && this.isNewSelection(selection) && !this.copyBuffer.items.isEmpty() && this.copyBuffer.cut;
        canPasteDatabases = (this.copyBuffer.hasDatabases() && canPasteDatabases);
        s.canPasteDatabases = canPasteDatabases;
        s.canShowServerInfo = one;
        s.canShowOperations = one;
        s.canAdd = (canAdd && one);
        s.canOpenIntelliShell = one;
        s.canSearch = one;
        s.canShowDatabaseTools = one;
        s.canImport = (canAdd && one);
        s.canExport = (canExport && one);
        s.canCopyName = canExport;
        s.multiple = !one;
        // Whether the copy-all item is offered depends on SelectionChecks.canPasteInto, given add,
        // one and the info.
        s.canCopyPlaceholder = SelectionChecks.canPasteInto(canAdd, one, info);
        // Paste is offered for cut collections only on a writable server, or for buffered
        // databases from another connection. Example: with buffer entries only from connection A,
        // selecting server B allows pasting buffered databases and selecting server A does not.
        s.canPaste = ((canExport && canPasteCollections) || canPasteDatabases);
        return s;
    }
    
    /**
     * Server menu: server info and operations, IntelliShell and search, paste databases, add
     * database, copy name and export URI, copy all, paste collections, import and export, SQL
     * migration, then the database tools.
     */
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
        // exportUri shows the URI of exactly one selected server.
        if (s.canShowServerInfo) {
            this.addExportUriItem(menu);
        }
        if (s.canCopyPlaceholder) {
            this.addCopyPlaceholderItem(menu);
        }
        if (s.canCopyName || s.canCopyPlaceholder) {
            MenuSeparators.add(menu);
        }
        if (s.canPaste) {
            final TextMenuItem item = new TextMenuItem(menu, 0);
            item.initialize();
            // The label is singular when the buffer holds fewer than two entries.
            item.setText("&Paste " + ByteFormatter.pluralize("collection", this.copyBuffer.entries.size() < 2));
            ShortcutUtils.setAccelerator(item, ShortcutCommand.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            item.addSelectionListener(new PasteCollectionsListener(this));
        }
        if (s.canImport) {
            this.addCustomLabeledItem(menu, "&Import...", true);
        }
        if (s.canExport) {
            this.addTextItem(menu, "&Export...");
        }
        if (s.canImport || s.canExport) {
            MenuSeparators.add(menu);
        }
        this.addSqlMigrationItems(menu, s, false, true);
        if (s.canShowDatabaseTools) {
            this.addDatabaseToolsItems(menu);
        }
    }
    
    /**
     * Menu state for collections folders. sameConnection here turns false as soon as any selected
     * node is not a collections folder; with one folder selected it stays true.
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
        // Copy also needs the folder to be copyable and to hold at least one item.
        s.canCopy = (isNonSystem && selColls.size() == 1 && sameConnection && selColls.get(0).isCopyable() && selColls.get(0).getCount() > 0);
        // Paste also needs the buffer to report that it can paste collections.
        s.canPaste = (isNonReadOnly && selColls.size() == 1 && sameConnection && this.copyBuffer.canPasteCollections());
        s.canRefreshSelected = s.refreshGroup = (selColls.size() == 1 && sameConnection);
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
     * The same rules as getCollectionsSelectionState, applied to views folders, with Add View and
     * the buffer's canPasteViews.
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
        s.canCopy = (isNonSystem && selColls.size() == 1 && sameConnection && selColls.get(0).isCopyable() && selColls.get(0).getCount() > 0);
        s.canPaste = (isNonReadOnly && selColls.size() == 1 && sameConnection && this.copyBuffer.canPasteViews());
        s.canRefreshSelected = s.refreshGroup = (selColls.size() == 1 && sameConnection);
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
     * The same rules again for buckets folders, using canPasteBuckets.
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
        s.canCopy = (isNonSystem && selBuckets.size() == 1 && sameConnection && selBuckets.get(0).isCopyable() && selBuckets.get(0).getCount() > 0);
        s.canPaste = (isNonReadOnly && selBuckets.size() == 1 && sameConnection && this.copyBuffer.canPasteBuckets());
        s.canRefreshSelected = s.refreshGroup = (selBuckets.size() == 1 && sameConnection);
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
     * Related-items folders: paste, refresh, IntelliShell, SQL, import and server info need one
     * folder and nothing else, while export asks canExportSelection.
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
        s.canRefreshSelected = s.refreshGroup = (selItems.size() == 1 && sameConnection);
        s.canOpenIntelliShell = (selItems.size() == 1 && sameConnection);
        s.canOpenSql = (selItems.size() == 1 && sameConnection);
        s.canExport = this.canExportSelection();
        s.canShowServerInfo = (selItems.size() == 1 && sameConnection);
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
    
    /**
     * Index menu: copy name, copy followed by a separator, drop, edit together with hide or
     * unhide, and then a separator.
     */
    private void addSelectionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forDatabases(SelectionSet.of(this.getSelectedData()));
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
        MenuSeparators.add(menu);
    }
    
    /**
     * Indexes folder menu. Its state comes from forIndexes with the copy buffer passed in, so
     * paste follows what was copied.
     */
    private void addIndexItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forIndexes(SelectionSet.of(this.getSelectedData()), this.copyBuffer);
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
    
    /**
     * Replica member menu; the IntelliShell item, when created, becomes the default item.
     */
    private void addOpenDirectItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forConnections(SelectionSet.of(this.getSelectedData()));
        if (s.canOpenIntelliShell) {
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
    
    /**
     * Functions folder menu: edit, add, server info and refresh.
     */
    private void addStoredFunctionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forFunctions(SelectionSet.of(this.getSelectedData()));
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
    
    /**
     * Shard item menu, whose items are the stored function actions; the edit item is the default,
     * with Enter.
     */
    private void addDefaultActionItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forBuckets(SelectionSet.of(this.getSelectedData()));
        if (s.canEdit) {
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
    
    /**
     * Users folder menu: manage, add, server info and refresh.
     */
    private void addObjectItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forUsers(SelectionSet.of(this.getSelectedData()));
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
    
    /**
     * User node menu; Show User is the default item, with Enter.
     */
    private void addDefaultOpenItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forUser(SelectionSet.of(this.getSelectedData()));
        if (s.canManage) {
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
    
    /**
     * Roles folder menu: manage, add, server info and refresh.
     */
    private void addRoleItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forRoles(SelectionSet.of(this.getSelectedData()));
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
    
    /**
     * Role node menu; Show Role is the default item, with Enter.
     */
    private void addSecondaryOpenItems(final Menu menu) {
        final MenuState s = this.menuStateFactory.forRole(SelectionSet.of(this.getSelectedData()));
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
    
    /**
     * Left out when compare is not available, and shown disabled with a hint in edition "B"
     * without the feature.
     */
    private void addCompareItem(final Menu menu) {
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
            result.setToolTipText("This tool is available from " + AppInfo.getProductName() + " " + Feature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }
    
    /**
     * enabled comes from the caller; the database menus pass !readOnly.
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

    /*
     * Written when the pieces were merged: members their callers use that no piece held.
     */

    /**
     * Double-clicking a collection opens it in the tab the user prefers.
     *
     * @return false when that tab's feature is off, and openItem then hands the collection to
     * IntelliShell.
     */
    private boolean openCollection(final CollectionNode collection) {
        return openInDefaultTab(collection);
    }

    /**
     * Opens the item in its other viewer: a GridFS bucket (or its files collection) in the GridFS
     * view rather than as plain collections.
     */
    private void openItem2(final Object o) {
        // A disabled bucket is not opened; any other node is passed to the GridFS view as given.
        if (o instanceof GridFsBucket && ((GridFsBucket) o).isDisabled()) {
            return;
        }
        appWindow.openGridFsView(o);
    }

    /**
     * The connection of a node chosen for export; the export checks that it is saved in the
     * connection manager. The selected items are always StatsNodes.
     */
    private Connection toNode(final Object data) {
        return ((StatsNode) data).getConnection();
    }

    /**
     * The database is refreshed through its services before the tree node is read again.
     */
    private void refreshSelectedDatabase() {
        // refreshSelection reloads a selected database through its connection's services.
        refreshSelection();
        refreshFocusedNode();
    }

    private void refreshSelectedCollection() {
        // refreshSelection drops the server-side cache of a selected collection.
        refreshSelection();
        refreshFocusedNode();
    }

    /**
     * A group only gathers nodes that are already loaded, so it is read again from the content
     * provider.
     */
    private void refreshSelectedGroup() {
        refreshFocusedNode();
    }

    /**
     * Reads the single focused node and its children again in the viewer; a multi-selection
     * refreshes nothing.
     */
    private void refreshFocusedNode() {
        final Object o = getFocusedObject();
        if (o != null) {
            viewer.refresh(o, true);
        }
    }

    /**
     * Takes a new snapshot of the saved tree state after a refresh, so expansions and connections
     * are saved as they are now.
     */
    private void refreshTreeState() {
        fireStateChanged();
    }

    /**
     * Reloads the selected node's whole connection: its server node is read again with all its
     * children.
     */
    void refreshSelectedConnection() {
        final Object obj = getSelectedObject();
        if (!(obj instanceof StatsNode)) {
            return;
        }
        final Connection connection = ((StatsNode) obj).getConnection();
        for (TreeItem item : getTree().getItems()) {
            // Connections are compared by identity, and every top-level row of that connection is
            // refreshed.
            if (item.getData() instanceof StatsNode server && server.getConnection() == connection) {
                viewer.refresh(server, true);
            }
        }
    }

    /**
     * Tells change listeners that an item's alias or note changed, so panels showing it update.
     * A database child carries its own database name, so no database node is passed for it.
     */
    private void notifyItemEvent(final Object item) {
        if (item instanceof t3.utils.tree.ConnectionNode database) {
            notifyItemChanged(database.getConnection(), database, null, database.getName());
        } else if (item instanceof t3.utils.tree.NamespaceItem child) {
            notifyItemChanged(child.getConnection(), null, child, child.getName());
        }
    }

    /**
     * Copy Name is offered when the selection's menu state shows or allows it; for collections,
     * whose menu state has no such flag, when the collection item state allows it.
     */
    private OpenSelectedFlag openSelectedFlag() {
        // Copy Name follows the state of the first selected node's kind. The item-selection state
        // is also consulted, so a selection of collections can qualify through it as well.
        final MenuState state = getMenuState();
        final OpenSelectedFlag flag = new OpenSelectedFlag();
        flag.copyNameEnabled = state.showCopyName || state.canCopyName || getItemSelectionState().canCopyName;
        return flag;
    }

    /**
     * The state of a server node's menu, the one addDatabaseItems builds it from.
     */
    private MenuState getConnectionItemState() {
        return getDatabaseSelectionState();
    }

    /**
     * Whether the selection can be exported: every selected node is on one connection, and none is
     * a replica set or replica member, which exportSelected refuses.
     */
    private boolean canExportSelection() {
        final Object[] selection = getSelectedData();
        if (selection == null || selection.length == 0) {
            return false;
        }
        for (Object o : selection) {
            if (o instanceof ReplicaMemberItem || o instanceof ReplicaSetItem) {
                return false;
            }
        }
        return isSameConnectionSelection();
    }

    /*
     * Menu items the menu builders ask for. Each is built through the item factories above, so
     * feature gates, edition hints and accelerators stay in one place.
     */

    private MenuItem addIntelliShellItem(Menu menu, String text) {
        return createIntelliShellItem(menu, text);
    }

    private MenuItem addSqlQueryItem(Menu menu) {
        return createOpenSqlItem(menu);
    }

    private ActionMenuItem addAggregationEditorItem(Menu menu) {
        return createOpenAggregationEditorItem(menu);
    }

    private ActionMenuItem addOpenCollectionItem(Menu menu) {
        return createOpenCollectionTabItem(menu);
    }

    private ActionMenuItem addOpenViewItem(Menu menu) {
        return createOpenViewTabItem(menu);
    }

    /**
     * Opens the selected collection through openTarget, in a tab of its own.
     */
    private void addOpenCollectionInNewTabItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.COLLECTION_TAB)) {
            return;
        }
        addActionItem(menu, "Open Collection in &New Tab", this::openSelectedCollection);
    }

    /**
     * Opens the selected view in a new tab in the background.
     */
    private void addOpenViewInNewTabItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.COLLECTION_TAB)) {
            return;
        }
        addActionItem(menu, "Open View in &New Tab", this::openSelectedViewInBackground);
    }

    /**
     * A collection with another viewer (a GridFS bucket's collections) can open in it.
     *
     * @return null when the GridFS view is hidden.
     */
    private ActionMenuItem addAlternateViewItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.GRIDFS_TAB)) {
            return null;
        }
        ActionMenuItem mi = new ActionMenuItem(menu, 0);
        mi.setText("Open &GridFS View");
        mi.markSelectionDependent();
        mi.addSelectionListener(new ActionItemListener(this, () -> openItem2(getSelectedObject())));
        return mi;
    }

    /**
     * The Visual Query Builder is part of the collection tab, so the item opens that tab for it.
     */
    private void addQueryBuilderItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.COLLECTION_TAB)) {
            return;
        }
        addActionItem(menu, "Open Visual &Query Builder", () -> openCollection("queryBuilder"));
    }

    /**
     * Query code is generated in the collection or view tab, so the item opens that tab for it.
     */
    private void addCodeGenerationItems(Menu menu, MenuState state, String noun) {
        if (!AppInfo.isFeatureVisible(Feature.COLLECTION_TAB)) {
            return;
        }
        addActionItem(menu, "Generate &Code for " + ByteFormatter.inflect(noun, !state.multipleSelected) + "...",
                () -> openCollection("codeGeneration"));
    }

    private void addSchemaItem(Menu menu) {
        addAnalyzeSchemaItem(menu);
    }

    private void addSchemaItems(Menu menu) {
        addSchemaItem(menu);
    }

    /**
     * The first selected node picks the copy item: a database gets the database item, a view the
     * view item, and everything else the collection item.
     */
    private void addCopyItem(Menu menu, MenuState state) {
        final Object o = getSelectedObject();
        if (o instanceof ConnectionNode) {
            addCopyDatabaseItem(menu, state);
        } else if (o instanceof View || o instanceof t3.utils.tree.View) {
            addCopyViewItem(menu, state);
        } else {
            addCopyCollectionMenuItem(menu, state);
        }
    }

    private void addCutDatabaseItem(Menu menu, MenuState state) {
        addCutItem(menu, "Cu&t " + ByteFormatter.inflect("Database", !state.multipleSelected), this::copyDatabases);
    }

    private void addCutCollectionItem(Menu menu, boolean multiple) {
        addCutItem(menu, "Cu&t " + ByteFormatter.inflect("Collection", !multiple), this::copyCollections);
    }

    private void addCutViewItem(Menu menu, MenuState state) {
        addCutItem(menu, "Cu&t " + ByteFormatter.inflect("View", !state.multipleSelected), this::copyViews);
    }

    /**
     * A cut fills the copy buffer like a copy, then marks it as cut.
     */
    private void addCutItem(Menu menu, String text, Runnable copy) {
        if (!AppInfo.isFeatureVisible(Feature.COPY_CONNECTION_TREE_ITEMS)) {
            return;
        }
        addActionItem(menu, text, () -> {
            // cut is set after copy.run, on whichever buffer copyBuffer holds at that moment.
            copy.run();
            copyBuffer.cut = true;
        });
    }

    private void addPasteItem(Menu menu) {
        addPasteCollectionsItem(menu);
    }

    /**
     * "Copy All Collections/Views/Buckets" of the selected database.
     */
    private void addCopyPlaceholderItem(Menu menu) {
        addCopyAllCollectionsItem(menu, getDatabaseSelectionState());
    }

    /**
     * The default item of a bucket's menu: its GridFS view.
     */
    private TextMenuItem addCopyBucketsItemHelper(Menu menu) {
        return createOpenGridFsViewItem(menu);
    }

    private void addExportItem(Menu menu, String text) {
        addTextItem(menu, text);
    }

    private void addImportItem(Menu menu, String text, boolean enabled) {
        addCustomLabeledItem(menu, text, enabled);
    }

    /**
     * Actions on one selected item: exclude it from what the tree's actions work on (and from its
     * connection's group), or include it again.
     */
    private void addSingleItemActions(Menu menu, MenuState state, boolean menu1, boolean menu2) {
        // menu1 and menu2 add separators around the single include or exclude item; a node that is
        // not a StatsNode, or a multi-selection, adds nothing.
        final Object focusedObject = getFocusedObject();
        if (!(focusedObject instanceof StatsNode)) {
            return;
        }
        if (menu1) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (((StatsNode) focusedObject).isExcluded()) {
            addActionItem(menu, "In&clude Item", this::enableItem);
        } else {
            addActionItem(menu, "E&xclude Item", this::disableItem);
        }
        if (menu2) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

    private void addDatabaseRemoveItems(Menu menu, MenuState state) {
        addDropDatabaseItem(menu, state);
    }

    private void addCollectionRemoveItems(Menu menu, MenuState state) {
        addDropCollectionItem(menu, state);
    }

    private void addViewRemoveItems(Menu menu, MenuState state) {
        addDropViewItem(menu, state);
    }

    private void addCollectionItem(Menu menu, String text, boolean enabled) {
        addEnabledItem(menu, text, enabled);
    }

    /**
     * The add item of a server node's menu, its only caller: a server gets databases.
     */
    private void addAddCollectionItem(Menu menu) {
        addAddDatabaseItem(menu);
    }

    private void addViewItem(Menu menu, String text, boolean enabled) {
        addNewViewItem(menu, text, enabled);
    }

    private void addBucketItem(Menu menu, boolean enabled) {
        addGridFsBucketItem(menu, enabled);
    }

    private void addIndexItem(Menu menu, String text) {
        addNamedItem(menu, text);
    }

    private void addManageRolesItem(Menu menu, String text, boolean enabled) {
        addRolesItem(menu, text, enabled);
    }

    private void addDatabaseAdminItem(Menu menu, boolean enabled) {
        addStoredFunctionsItem(menu, enabled);
    }

    /**
     * Uses the same listener as the single-server status entry of the Server Info cascade.
     */
    private void addServerStatusItem(Menu menu, boolean enabled) {
        ActionMenuItem mi = new ActionMenuItem(menu, 8);
        mi.setText("Server Stat&us");
        mi.markSelectionDependent();
        mi.setEnabled(enabled);
        mi.addSelectionListener(new SingleStatusListener(this));
    }

    private void addDatabaseStatsItem(Menu menu, boolean enabled) {
        addDatabaseStatisticsItem(menu, enabled);
    }

    private void addCurrentOpsItem(Menu menu, boolean enabled) {
        addCurrentOperationsItem(menu, enabled);
    }

    private void addRefreshItem(Menu menu) {
        addRefreshSelectedItem2(menu);
    }

    private void addCollectionStatsItem(Menu menu) {
        addCollectionStatisticsItem(menu, true);
    }

    private void addStatisticsItems(Menu menu) {
        addCollectionStatisticsItem(menu, true);
    }

    /**
     * The collection's properties: its statistics (documents, sizes, indexes).
     */
    private void addPropertiesItem(Menu menu) {
        addActionItem(menu, "P&roperties...", this::openSelected);
    }

    /**
     * A view's source is its definition, which opens for editing.
     */
    private void addViewSourceItem(Menu menu) {
        addEditViewItem(menu);
    }

    private void addTaskItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.TASKS)) {
            return;
        }
        addActionItem(menu, "Open &Tasks", () -> appWindow.openTasks());
    }

    private void addHistoryItem(Menu menu) {
        if (!AppInfo.isFeatureVisible(Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        addActionItem(menu, "Open Collection &History", () -> openCollectionHistory(getSelectedObject()));
    }

    /**
     * The tools that work on a whole database.
     */
    private void addDatabaseToolsItems(Menu menu) {
        // The masking item is labelled Database and reads multiple from the database selection
        // state.
        addMaskItem(menu, getDatabaseSelectionState(), "Database");
    }

    private void addDatabaseToolsItem(Menu menu) {
        addDatabaseToolsItems(menu);
    }

    /**
     * The tools that work on a collection.
     */
    private void addCollectionToolsItems(Menu menu) {
        addReschemaItem(menu);
        addMaskItem(menu, getItemSelectionState(), "Collection");
    }

    /*
     * Stored function, user and role actions of the menu items.
     */

    /**
     * The editor of the selected functions is cleared for a new function.
     */
    private void onAddFunction() {
        resetSelected();
    }

    private void onEditFunction() {
        applySelectedNames();
    }

    private void onRenameFunction() {
        renameFunction();
    }

    private void onRemoveFunctions() {
        removeFunctions();
    }

    /**
     * A user is added through the permissions dialog of the selected users group.
     */
    private void onAddUser() {
        editPermissions();
    }

    private void onEditUser() {
        editUser();
    }

    private void onDropUsers() {
        dropUsers();
    }

    private void onAddRole() {
        addRole();
    }

    private void onEditRole() {
        editRole();
    }

    private void onRemoveRoles() {
        removeRoles();
    }

    /**
     * Shows each selected user or role in IntelliShell, which runs getUser or getRole for it.
     */
    private void showSelectedItems() {
        // Each selected user or role opens IntelliShell separately; other nodes are skipped.
        final Object[] selection = getSelectedData();
        if (selection == null) {
            return;
        }
        for (Object o : selection) {
            if (o instanceof UserItem || o instanceof RoleItem) {
                openIntelliShellAt(o);
            }
        }
    }

    /*
     * Used by other classes.
     */

    public boolean hasMultipleSelection() {
        final Object[] selection = getSelectedData();
        return selection != null && selection.length > 1;
    }

    public boolean isTreeFocused() {
        return !tree.isDisposed() && tree.isFocusControl();
    }

    public void openAggregationForSelection(String actionId) {
        openAggregationEditor(actionId);
    }

    public void openMapReduceForSelection() {
        openMapReduce();
    }

    public void openSqlForSelection(String actionId) {
        openSql(actionId);
    }

    /**
     * The database node of that name under the connection's server node, or null when the
     * connection is not in the tree or has no such database.
     */
    public ConnectionNode findConnectionNode(Connection connection, String databaseName) {
        // Only top-level server rows are matched, by Objects.equals on the connection. The first
        // match decides, even if it has no database of that name.
        for (TreeItem item : getTree().getItems()) {
            if (item.getData() instanceof ServerNode server && Objects.equals(server.getConnection(), connection)) {
                return server.findDatabase(databaseName);
            }
        }
        return null;
    }

    /*
     * Actions of the menu items' listeners.
     */

    /**
     * Asks for a name.
     *
     * @return the trimmed name, or null when the dialog is cancelled or the name is blank.
     */
    private static String promptName(String title, String message, String initialValue) {
        // Example: "  orders " gives "orders", while blank input or Cancel gives null, and every
        // caller then stops.
        final InputDialog dialog = new InputDialog(AppWindow.getShell(), title, message, initialValue, null);
        if (dialog.open() != Window.OK || StringUtils.isBlank(dialog.getValue())) {
            return null;
        }
        return dialog.getValue().trim();
    }

    /**
     * The connection and database of the focused node: a database, one of its folders or a node
     * in it. Null for a server node or an empty selection.
     */
    private Pair<Connection, String> getFocusedDatabase() {
        final Object focused = getFocusedObject();
        return focused instanceof StatsNode node && node.getDatabaseName() != null
                ? new Pair<>(node.getConnection(), node.getDatabaseName()) : null;
    }

    void addDatabase() {
        // The connection comes from getSelectionInfo, so any single node will do; a
        // multi-selection or an empty selection adds nothing.
        final CollectionStatistics info = getSelectionInfo();
        if (info == null) {
            return;
        }
        final String database = promptName("Add Database", "Name of the new database:", "");
        if (database == null) {
            return;
        }
        // A database exists on the server only once it holds a collection.
        final String collection = promptName("Add Database", "Name of the first collection in " + database + ":", "");
        // Cancelling the collection prompt creates no database. The creation runs through
        // TreeActions.run under the given title.
        if (collection != null) {
            TreeActions.run(appWindow, "Add Database", () -> info.connection.getDatabase(database).createCollection(collection));
        }
    }

    void addCollection() {
        // Needs one node that has a database name; a server node or a multi-selection adds
        // nothing.
        final Pair<Connection, String> database = getFocusedDatabase();
        if (database == null) {
            return;
        }
        final String name = promptName("Add Collection", "Name of the new collection in " + database.getSecond() + ":", "");
        if (name != null) {
            TreeActions.run(appWindow, "Add Collection",
                    () -> database.getFirst().getDatabase(database.getSecond()).createCollection(name));
        }
    }

    /**
     * A view starts with an empty pipeline on the selected collection or view (or one the user
     * names); Edit View then opens it in the aggregation editor.
     */
    void addView() {
        final Pair<Connection, String> database = getFocusedDatabase();
        if (database == null) {
            return;
        }
        final CollectionStatistics info = getSelectionInfo();
        // The source is the selected view itself, else the single selected collection (or an
        // index's collection), else a name the user types.
        final String viewOn = getFocusedObject() instanceof View view ? view.getName()
                : info != null && info.collectionName != null ? info.collectionName
                : promptName("Add View", "Collection or view the new view reads from:", "");
        if (viewOn == null) {
            return;
        }
        final String name = promptName("Add View", "Name of the new view on " + viewOn + ":", "");
        if (name != null) {
            TreeActions.run(appWindow, "Add View",
                    () -> database.getFirst().getDatabase(database.getSecond()).createView(name, viewOn, List.of()));
        }
    }

    /**
     * A bucket is its two collections, e.g. fs.files and fs.chunks.
     */
    void addBucket() {
        final Pair<Connection, String> database = getFocusedDatabase();
        if (database == null) {
            return;
        }
        // The prompt suggests fs, and both collections are created, .files first.
        final String bucket = promptName("Add GridFS Bucket", "Name of the new bucket:", "fs");
        if (bucket != null) {
            TreeActions.run(appWindow, "Add GridFS Bucket", () -> {
                final MongoDatabase db = database.getFirst().getDatabase(database.getSecond());
                db.createCollection(bucket + ".files");
                db.createCollection(bucket + ".chunks");
            });
        }
    }

    /**
     * The index editor opens for a new index of the selected collection.
     */
    void addIndex() {
        // Opens the index node editor for the first selected node.
        final Object o = getSelectedObject();
        if (o != null) {
            appWindow.openIndexNode(o);
        }
    }

    void renameCollection() {
        final Object obj = getFocusedObject();
        if (!(obj instanceof NamespaceItem)) {
            return;
        }
        final NamespaceItem collection = (NamespaceItem) obj;
        final String newName = promptName("Rename Collection", "New name of " + collection.getName() + ":", collection.getName());
        // Cancel, a blank name, or the unchanged name does nothing; the rename stays within the
        // same database.
        if (newName == null || newName.equals(collection.getName())) {
            return;
        }
        TreeActions.run(appWindow, "Rename Collection", () -> collection.getConnection()
                .getDatabase(collection.getDatabaseName()).getCollection(collection.getName())
                .renameCollection(new MongoNamespace(collection.getDatabaseName(), newName)));
    }

    /**
     * The server cannot rename a view, so it is created again under the new name from its
     * definition, and the old one is dropped.
     */
    void renameView() {
        final Object obj = getFocusedObject();
        if (!(obj instanceof View)) {
            return;
        }
        final View view = (View) obj;
        final String newName = promptName("Rename View", "New name of " + view.getName() + ":", view.getName());
        if (newName == null || newName.equals(view.getName())) {
            return;
        }
        TreeActions.run(appWindow, "Rename View", () -> {
            final MongoDatabase db = view.getConnection().getDatabase(view.getDatabaseName());
            // The view's viewOn and pipeline come from its listCollections options. The new view
            // is created before the old one is dropped, so if creation fails the old view is left
            // in place.
            final Document options = db.listCollections().filter(new Document("name", view.getName()))
                    .first().get("options", Document.class);
            db.createView(newName, options.getString("viewOn"), options.getList("pipeline", Document.class));
            db.getCollection(view.getName()).drop();
        });
    }

    /**
     * Copies the documents into a new collection with $out; indexes are not copied.
     */
    void duplicateCollection() {
        final Object obj = getFocusedObject();
        if (!(obj instanceof NamespaceItem)) {
            return;
        }
        final NamespaceItem collection = (NamespaceItem) obj;
        final String name = promptName("Duplicate Collection", "Name of the copy of " + collection.getName() + ":",
                collection.getName() + "_copy");
        if (name != null) {
            // $out writes the aggregation's output to the named collection in the same database,
            // and toCollection runs the pipeline.
            TreeActions.run(appWindow, "Duplicate Collection", () -> collection.getConnection()
                    .getDatabase(collection.getDatabaseName()).getCollection(collection.getName())
                    .aggregate(List.of(new Document("$out", name))).toCollection());
        }
    }

    /**
     * Hides the selected indexes from the query planner, or unhides them (collMod).
     */
    void setIndexHidden(boolean hidden) {
        final List<Index> indexes = getSelectedIndexes();
        if (indexes.isEmpty()) {
            return;
        }
        // Runs one collMod per index, in selection order, for example {collMod: "orders", index:
        // {name: "status_1", hidden: true}}. An empty selection, or one holding anything but
        // indexes, runs nothing.
        TreeActions.run(appWindow, hidden ? "Hide Index" : "Unhide Index", () -> indexes.forEach(index -> index
                .getConnection().getDatabase(index.getDatabaseName())
                .runCommand(new Document("collMod", index.getCollectionName())
                        .append("index", new Document("name", index.getIndexName()).append("hidden", hidden)))));
    }

    /**
     * Edits the view's pipeline in the aggregation editor.
     */
    void editView() {
        // The focused node is cast to View, so this expects exactly one view to be selected.
        ViewConverter.convertToAggregation(appWindow, (View) getFocusedObject());
    }

    /**
     * Adds the node to its server's group of starred items, or takes it out.
     */
    void toggleStarred(StatsNode node) {
        // The node's group is looked up from its parent server, and a null getStarred counts as
        // unstarred. A group left empty is removed from the root.
        final RootNode root = (RootNode) connectionTree.getItem(0).getData();
        final ConnectionGroup group = root.groupOf(node.getParent());
        if (node.getStarred() != null && node.getStarred()) {
            group.remove(node);
        } else {
            group.add(node);
        }
        if (group.getItems().isEmpty()) {
            root.remove(group);
        }
        viewer.refresh(root, true);
        viewer.update(node, null);
    }

    void openCollectionWithPageSize() {
        final Object obj = getFocusedObject();
        // Disabled collections and views are skipped.
        if (obj instanceof NamespaceItem collection && !collection.isDisabled()) {
            CollectionViewLauncher.openCustomPageSizeCollection(appWindow,
                    new CollectionTarget(collection.getConnection(), collection.getDatabaseName(), collection.getName(), null));
        }
    }

    void openViewWithPageSize() {
        final Object obj = getFocusedObject();
        if (obj instanceof t3.utils.tree.View view) {
            // The view's definition is looked up by database and name; if none is found, nothing
            // opens.
            ViewDefinition definition = view.getConnection().findIndex(view.getDatabaseName(), view.getName());
            if (definition != null) {
                CollectionViewLauncher.openViewWithPageSize(appWindow, new ViewTarget(view.getConnection(), view.getDatabaseName()), definition);
            }
        }
    }

    void openCollectionHistory(Object node) {
        if (node != null) {
            appWindow.openCollectionHistory(node);
        }
    }

    void openStoredFunctions() {
        final Pair<Connection, String> database = getFocusedDatabase();
        if (database != null) {
            appWindow.openStoredFunctions(database.getFirst(), database.getSecond());
        }
    }

    void openDatabaseStatistics() {
        final Pair<Connection, String> database = getFocusedDatabase();
        if (database != null) {
            appWindow.openDatabaseStatistics(database.getFirst(), database.getSecond());
        }
    }

    void analyzeSchema() {
        final CollectionStatistics info = getSelectionInfo();
        if (info != null && info.collectionName != null) {
            appWindow.openSchemaAnalysis(info.connection, info.databaseName, info.collectionName);
        }
    }

    void editValidator() {
        final CollectionStatistics info = getSelectionInfo();
        if (info != null && info.collectionName != null) {
            appWindow.openValidatorEditor(info.connection, info.databaseName, info.collectionName);
        }
    }

    /**
     * Opens on the selected node's namespace: a collection, a database or the whole server.
     */
    void openCurrentOperations() {
        final CollectionStatistics info = getSelectionInfo();
        if (info != null) {
            appWindow.openCurrentOperations(info.connection, info.databaseName, info.collectionName);
        }
    }

    void openQueryProfiler() {
        final CollectionStatistics info = getSelectionInfo();
        if (info != null) {
            appWindow.openQueryProfiler(info.connection, info.databaseName, info.collectionName);
        }
    }

    void openDirectConnection() {
        final Object obj = getFocusedObject();
        if (obj instanceof ReplicaMemberItem member) {
            appWindow.openDirectConnection(member.getConnection(), member.getHostInfo());
        }
    }

    void addLabels() {
        final Object obj = getFocusedObject();
        if (obj instanceof StatsNode node) {
            appWindow.editLabels(node);
        }
    }

    /**
     * The server status of the whole connection (config null) or of one of its servers.
     */
    void openServerStatus(ConnectionConfig config) {
        // A null config opens the status of the whole connection; a config from the Server Info
        // cascade opens the status of one server.
        final Object obj = getSelectedObject();
        if (obj instanceof StatsNode node) {
            appWindow.openServerStatus(node.getConnection(), config);
        }
    }

    void openServerStatus() {
        openServerStatus(null);
    }

    void openServerStatusCharts(ConnectionConfig config) {
        final Object obj = getSelectedObject();
        if (obj instanceof StatsNode node) {
            appWindow.openServerStatusCharts(node.getConnection(), config);
        }
    }

    void openServerStatusCharts() {
        openServerStatusCharts(null);
    }

    void openBuildInfo(ConnectionConfig config) {
        final Object obj = getSelectedObject();
        if (obj instanceof StatsNode node) {
            appWindow.openBuildInfo(node.getConnection(), config);
        }
    }

    void openBuildInfo() {
        openBuildInfo(null);
    }
}
