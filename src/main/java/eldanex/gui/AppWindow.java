/*
 * Builds and runs the program's single main window. main creates the Display and starts licensing,
 * opens the window, starts push notices and the notice watcher, then loops on SWT events; its
 * finally block stops licensing, disposes the display and shuts the TypeScript engine down even
 * when something throws. open lays out a toolbar, a menu bar and a sash that holds the left tree
 * panel and the tab folder; it loads the saved tree state before the Navigator is built and adds
 * dispose hooks that disconnect every connection. The static instance and shell let other classes
 * reach the window, and most open methods either hand off to helper classes or read server data on
 * a background thread and show it in a read-only text tab.
 */
package eldanex.gui;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.explorer.tree.ShareTreeView;
import app.sharing.ui.ExportFeature;
import t3.common.license.LicenseManager;
import t3.eldanex.gui.notices.NoticeWatcher;
import t3.eldanex.gui.notices.push.PushNotificationManager;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.ui.ItemType;
import t3.utils.plan.ui.PlanTab;
import t3.utils.query.command.CollectionAccess;
import t3.utils.query2.HistoryTab;
import t3.utils.AppInfo;
import t3.utils.typescript.TypeScriptEngine;
import t3.tasks.ui.TasksPanel;
import t3.utils.NamedThread;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ViewDefinition;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.connman.hosts.HostInfo;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.editor.tabs.EditorTabFolder;
import t3.utils.prefs.PreferenceManager;
import t3.utils.prefs.Preferences;
import t3.utils.preferences.PreferenceListener;
import t3.utils.shortcut.ShortcutCommand;
import t3.utils.shortcut.ShortcutUtils;
import t3.utils.swt.DisplayUtils;
import t3.utils.swt.tabs.CollectionItem;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.Index;
import t3.utils.tree.StatsNode;
import t3.eldanex.gui.intellishell.IntelliShellPanel;
import t3.eldanex.gui.mapreduce.MapReduceEditor;
import t3.eldanex.gui.sqltab.SqlTabPanel;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.panes.ActiveCollection;
import t3.utils.ui.panes.SelectedNode;
import t3.utils.gui.license.LicenseManagerView;
import t3.utils.gui.preferences.sections.SettingsSection;
import t3.utils.widgets.tabs.ImageLoader;
import t3.tasks.TaskRepository;

/**
 * The main window and the program's entry point: a menu bar, a toolbar, a left panel that holds the
 * connection tree, and a tab area for the documents. There is one window; callers reach it through
 * the static {@link #getShell()} and {@link #getInstance()}.
 */
public class AppWindow {

    /**
     * Caps how many documents openDocuments and openQueryProfiler read, so even a huge collection
     * fills a tab with at most 50 documents.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Relaxed extended JSON with indentation, shared by every result tab so that they all format
     * documents the same way.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).indent(true).build();

    /**
     * Set in the constructor, so the most recently built AppWindow wins; getInstance and findTab
     * see null before any window has been built.
     */
    private static AppWindow instance;
    /**
     * Static so that dialogs and helpers can reach the main shell without holding a window; it
     * stays null until open() runs.
     */
    private static Shell shell;

    private final Display display;
    /**
     * Copy-on-write, so a listener may add or remove listeners while refreshAll iterates without a
     * ConcurrentModificationException; that pass still sees the list as it was when it began.
     */
    private final List<Runnable> refreshListeners = new CopyOnWriteArrayList<>();
    /**
     * These helpers receive this from field initializers, which run before the constructor body,
     * so while they are being built display is still null and shell is not yet created.
     */
    private final AppCommands commands = new AppCommands(this);
    private final AppServices services = new AppServices(this);
    private final TreeActions actions = new TreeActions(this);
    private final CopyService copyService = new CopyService(this);
    private final CollectionManager collectionManager = new CollectionManager(this);
    private final IndexManager indexManager = new IndexManager(this);
    private final ConnectionRefresher connectionRefresher = new ConnectionRefresher();
    private final CollectionOpener collectionOpener = new CollectionOpener();
    private final DataItemActions targetActions = new DataItemActions(this);
    private final Session session = new Session();
    /**
     * Assigned in open(); every accessor that reads it returns null, or isSelectionLocked returns
     * false, before then.
     */
    private Navigator navigator;
    private EditorManager editorManager;
    private Composite leftPanel;
    private ImageLoader tabFolder;
    private ToolItem connectTool;
    /**
     * Set when the shell's Close event fires and never reset in this class; isOpen and isClosing
     * both read it.
     */
    private boolean closing;

    public AppWindow(Display display) {
        this.display = display;
        // Publishes this window as the shared instance before open() has built any widget.
        instance = this;
    }

    public static void main(String[] args) {
        Display.setAppName(AppInfo.getAppName());
        Display display = new Display();
        // Licensing starts before the window exists and is stopped in the finally block, so it is
        // stopped even when open() or the event loop throws.
        LicenseManager.getInstance().start();
        try {
            AppWindow window = new AppWindow(display);
            window.open();
            PushNotificationManager.start();
            NoticeWatcher.start();
            // Blocks until the shell is disposed.
            window.runEventLoop();
        } finally {
            LicenseManager.getInstance().stop();
            // If the shell still exists, disposing the display disposes it too, which fires the
            // Dispose listeners registered in open(): every connection is disconnected and the MCP
            // server host is stopped.
            display.dispose();
            // IntelliShell's language service runs on a thread of its own
            TypeScriptEngine.getInstance().shutdownAsync();
        }
    }

    public static Shell getShell() {
        return shell;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    public static AppWindow instance() {
        return getInstance();
    }

    /**
     * Creates the main shell with its menu bar, toolbar, left panel and tab area, and shows it.
     */
    public void open() {
        // The static shell is assigned first, because every later step parents its widgets on it.
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(AppInfo.getAppName());
        shell.setLayout(new GridLayout(1, false));
        // The closing flag is set before the session is saved, so isOpen already answers false
        // while the save runs.
        shell.addListener(SWT.Close, e -> {
            closing = true;
            saveSession();
        });
        // On dispose, every connection the ConnectionManager lists is disconnected, so no server
        // connection outlives the window.
        shell.addListener(SWT.Dispose, e -> ConnectionManager.getInstance().getConnections()
                .forEach(ConnectionManager.getInstance()::disconnect));
        shell.addListener(SWT.Dispose, e -> t3.mcp.server.McpServerHost.stop());
        // The toolbar must come before the menu bar: building the File menu calls showConnectKey,
        // which writes connectTool's tooltip, and in the other order connectTool would still be
        // null.
        createToolBar();
        createMenuBar();

        SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftPanel = new Composite(sash, SWT.BORDER);
        leftPanel.setLayout(new FillLayout(SWT.VERTICAL));
        tabFolder = new ImageLoader(sash, SWT.BORDER | SWT.CLOSE);
        tabFolder.setMaximizeVisible(false);
        // Weights 1:3 give the tree panel a quarter of the width and the tab folder three
        // quarters.
        sash.setWeights(1, 3);
        // restoreSession runs before the Navigator is built, so the states NavigationHandler holds
        // are already loaded when the tree is created.
        restoreSession();
        navigator = new Navigator(leftPanel, this);
        new ShareTreeView(leftPanel, this);
        // The tree is the first refresh listener, so refreshAll re-reads it before any listener
        // added later.
        addRefreshListener(() -> navigator.getConnectionTree().refreshAll(false));
        ConnectionManager.getInstance().addListener(navigator.getConnectionTree());
        // The tree listens to ConnectionManager only while the shell lives; this Dispose listener
        // removes it so the manager keeps no reference to disposed widgets.
        shell.addListener(SWT.Dispose, e -> ConnectionManager.getInstance().removeListener(navigator.getConnectionTree()));
        editorManager = new EditorManager(this, tabFolder);
        MapReduceEditor.restore(tabFolder);
        SqlTabPanel.restore(tabFolder, this);
        IntelliShellPanel.restore(tabFolder);

        // The size is set before shell.open(), so the window first appears at 1200 by 800 pixels.
        shell.setSize(1200, 800);
        shell.open();
        Logger.info("{} started", AppInfo.getAppName());
    }

    /** The saved state of the window's parts (the tree's open servers and expanded nodes). */
    private static Path sessionFile() {
        // Resolves to the user's home directory plus .eldanex/session.ser; the directory is
        // created only when a session is saved.
        return Paths.get(System.getProperty("user.home"), ".eldanex", "session.ser");
    }

    @SuppressWarnings("unchecked")
    private void restoreSession() {
        Path file = sessionFile();
        // With no session file, as on the first start, nothing is loaded into NavigationHandler.
        if (!Files.isRegularFile(file)) {
            return;
        }
        // The file holds one Java-serialized List of maps, written by saveSession; the cast checks
        // only that the top-level object is a List, not the types of its elements.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            NavigationHandler.loadStates((List<Map<String, Object>>) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.warn(e, "Could not restore the last session from {}", file);
        }
    }

    private void saveSession() {
        // The tree's expansion changes without telling; its state is taken as it is now.
        navigator.getConnectionTree().fireStateChanged();
        Path file = sessionFile();
        try {
            // Creates the .eldanex directory on the first save; newOutputStream then truncates any
            // earlier session file before writing.
            Files.createDirectories(file.getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                // Copying into an ArrayList makes the written object a serializable List whatever
                // list type saveStates returns, which is the form restoreSession casts it back to.
                out.writeObject(new ArrayList<>(NavigationHandler.saveStates()));
            }
        } catch (IOException e) {
            // A failed save is only logged; the window closes anyway.
            Logger.warn(e, "Could not save the session to {}", file);
        }
    }

    /**
     * Runs the event loop until the main window is closed.
     */
    public void runEventLoop() {
        // readAndDispatch returns false when no event is waiting, and sleep then blocks the UI
        // thread until the next one arrives, so the loop does not spin.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private void createMenuBar() {
        Menu bar = new Menu(shell, SWT.BAR);
        shell.setMenuBar(bar);

        Menu file = addMenu(bar, "&File");
        MenuItem connect = new MenuItem(file, SWT.PUSH);
        // Sets the item's text and accelerator, and connectTool's tooltip, from the current
        // keymap.
        showConnectKey(connect);
        // The keymap's Apply turns the shortcut off or on again.
        PreferenceListener keymapListener = changes -> DisplayUtils.runSafely(connect, () -> showConnectKey(connect));
        Preferences.getInstance().addListener(keymapListener);
        // The preference listener is removed when the item is disposed, so Preferences stops
        // calling into a disposed menu item.
        connect.addDisposeListener(e -> Preferences.getInstance().removeListener(keymapListener));
        // The menu item and the toolbar's Connect tool run the same shared ConnectCommand.
        connect.addListener(SWT.Selection, e -> commands.getConnectCommand().execute());
        MenuItem recent = new MenuItem(file, SWT.CASCADE);
        recent.setText("&Recent Connections");
        Menu recentMenu = new Menu(recent);
        recent.setMenu(recentMenu);
        // A MenuListener on the submenu handles it, with the shared ConnectCommand wrapped in a
        // RecentMenuOwner.
        recentMenu.addMenuListener(new RecentMenuListener(new RecentMenuOwner(commands.getConnectCommand()), recentMenu, shell));
        new MenuItem(file, SWT.SEPARATOR);
        MenuItem exit = new MenuItem(file, SWT.PUSH);
        exit.setText("E&xit");
        // shell.close() sends the same Close event as the title bar's close button, so the closing
        // flag is set and the session is saved.
        exit.addListener(SWT.Selection, e -> shell.close());

        Menu tools = addMenu(bar, "&Tools");
        MenuItem features = new MenuItem(tools, SWT.PUSH);
        features.setText("&Features...");
        features.addListener(SWT.Selection, e -> WizardActions.openActionDialog(shell));
        MenuItem preferences = new MenuItem(tools, SWT.PUSH);
        preferences.setText("&Preferences...");
        // Opens the LicenseManagerView on its Appearance and Behavior section; the Help menu opens
        // the same view with no section given.
        preferences.addListener(SWT.Selection, e -> new LicenseManagerView(shell, SettingsSection.APPEARANCE_AND_BEHAVIOR).open());
        MenuItem aiHelper = new MenuItem(tools, SWT.PUSH);
        aiHelper.setText("&AI Helper...");
        aiHelper.addListener(SWT.Selection, e -> openAiHelper());

        Menu view = addMenu(bar, "&View");
        MenuItem refresh = new MenuItem(view, SWT.PUSH);
        refresh.setText("&Refresh All\tF5");
        // The tab text only displays F5; setAccelerator is what binds the key, so the two must be
        // changed together.
        refresh.setAccelerator(SWT.F5);
        refresh.addListener(SWT.Selection, e -> refreshAll());

        Menu help = addMenu(bar, "&Help");
        MenuItem licenses = new MenuItem(help, SWT.PUSH);
        licenses.setText("&License Manager...");
        licenses.addListener(SWT.Selection, e -> new LicenseManagerView(shell).open());
        MenuItem about = new MenuItem(help, SWT.PUSH);
        about.setText("&About " + AppInfo.getAppName());
        about.addListener(SWT.Selection, e -> showAbout());
    }

    /**
     * Each top-level menu is a cascade item on the bar with its own drop-down Menu; the ampersand
     * in the text marks the mnemonic letter.
     */
    private static Menu addMenu(Menu bar, String text) {
        MenuItem item = new MenuItem(bar, SWT.CASCADE);
        item.setText(text);
        Menu menu = new Menu(item);
        item.setMenu(menu);
        return menu;
    }

    private void createToolBar() {
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Kept in connectTool so that showConnectKey can rewrite its tooltip whenever the keymap
        // changes.
        ToolItem connect = connectTool = new ToolItem(toolBar, SWT.PUSH);
        connect.setText("Connect");
        connect.addListener(SWT.Selection, e -> commands.getConnectCommand().execute());
        ToolItem refresh = new ToolItem(toolBar, SWT.PUSH);
        refresh.setText("Refresh");
        // The tooltip names F5, the key bound by the View menu's Refresh All accelerator.
        refresh.setToolTipText("Refresh all (F5)");
        refresh.addListener(SWT.Selection, e -> refreshAll());
    }

    /** Sets Connect's accelerator as the keymap has it; the item and the toolbar's tooltip show its key while it is on. */
    private void showConnectKey(MenuItem connect) {
        ShortcutUtils.setAccelerator(connect, ShortcutCommand.MAIN_MENU_FILE_CONNECT);
        // getAccelerator is 0 when the keymap gives Connect no key, so key is empty then;
        // otherwise it is the first key combination formatted for display.
        String key = connect.getAccelerator() == 0 ? "" : ShortcutCommand.MAIN_MENU_FILE_CONNECT.formatFirstKeyCombination();
        connect.setText("&Connect...\t" + key); // GTK shows no key once none follows the tab
        // With a key bound, the tooltip is the text followed by the key in parentheses; with none,
        // it is the bare text.
        connectTool.setToolTipText("Open the connection manager" + (key.isEmpty() ? "" : " (" + key + ")"));
    }

    private void showAbout() {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText("About " + AppInfo.getAppName());
        box.setMessage(AppInfo.getAppName() + " " + AppInfo.getVersion()
                + "\nA desktop client for MongoDB.");
        box.open();
    }

    /** The navigation of the window: the connection tree. */
    public Navigator getNavigation() {
        return navigator;
    }

    /** Pops up a menu of the open tabs; choosing one brings it to the front. */
    public void showWindowList() {
        // A new pop-up menu is built on every call from the folder's current tabs, one radio entry
        // per tab, with the selected tab's entry checked.
        Menu menu = new Menu(shell, SWT.POP_UP);
        for (CTabItem item : tabFolder.getItems()) {
            MenuItem entry = new MenuItem(menu, SWT.RADIO);
            entry.setText(item.getText());
            entry.setSelection(item == tabFolder.getSelection());
            // Each entry captures its own CTabItem, so choosing the entry selects exactly that
            // tab.
            entry.addListener(SWT.Selection, e -> tabFolder.setSelection(item));
        }
        menu.setLocation(display.getCursorLocation());
        menu.setVisible(true);
    }

    public AppCommands getCommands() {
        return commands;
    }

    public AppServices getServices() {
        return services;
    }

    public ConnectionManager getConnectionManager() {
        return ConnectionManager.getInstance();
    }

    public TreeActions getActions() {
        return actions;
    }

    public CopyService getCopyService() {
        return copyService;
    }

    public CollectionManager getCollectionManager() {
        return collectionManager;
    }

    public IndexManager getIndexManager() {
        return indexManager;
    }

    public EditorManager getEditorManager() {
        return editorManager;
    }

    public ConnectionRefresher getConnectionRefresher() {
        return connectionRefresher;
    }

    public CollectionOpener getCollectionOpener() {
        return collectionOpener;
    }

    public DataItemActions getTargetActions() {
        return targetActions;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public Navigator getConnectionTree() {
        return navigator;
    }

    /** The folder of document tabs. */
    public EditorTabFolder tabFolder() {
        // Found from the static shell rather than from the tabFolder field, so this only works
        // once open() has created the shell.
        return EditorTabFolder.fromShell(shell);
    }

    public EditorTabFolder getTabArea() {
        return tabFolder();
    }

    public EditorTabFolder getWorkspace() {
        return tabFolder();
    }

    /**
     * Returns the window's whole ImageLoader tab folder, not a single tab.
     */
    public ImageLoader getActiveTab() {
        return tabFolder;
    }

    public void openTarget(CollectionTarget target) {
        CollectionViewLauncher.openCollectionTab(this, target, null);
    }

    public void openTarget(ImageLoader tabs, CollectionTarget target) {
        CollectionViewLauncher.openCollectionTab(this, target, null);
    }

    /** Opens the aggregation editor on the target; with autoExecute its pipeline runs at once. */
    public void openInTab(ImageLoader tabs, CollectionTarget target, boolean autoExecute, String source) {
        if (autoExecute) {
            DocumentViewActions.createCheckedAggregationScreen(this, tabs, target, source);
        } else {
            DocumentViewActions.createAggregationScreen(this, tabs, target, source);
        }
    }

    /** Opens the collection's tab; the source tells where the open came from. */
    public void openTargetInTab(CollectionTarget target, String source) {
        CollectionViewLauncher.openCollectionTab(this, target, source);
    }

    /** Opens a view of the target's database; the key is "database.view". */
    public void openTargetInTab(ViewTarget target, String key) {
        // The view name is whatever follows the first dot: for the key "sales.monthly" it is
        // "monthly", and a key with no dot gives indexOf -1, so the whole key is used; a null
        // definition opens nothing.
        ViewDefinition definition = target.getConnection().findIndex(target.database(), key.substring(key.indexOf('.') + 1));
        if (definition != null) {
            CollectionViewLauncher.openViewTab(this, target, definition);
        }
    }

    /** Opens a view's tab and keeps the tab that was selected in front. */
    public void openTargetInBackground(ViewTarget target, String key) {
        // The selected tab is remembered before opening and selected again afterwards if it still
        // exists, so the new view tab ends up behind the current one.
        CTabItem selected = tabFolder.getSelection();
        openTargetInTab(target, key);
        if (selected != null && !selected.isDisposed()) {
            tabFolder.setSelection(selected);
        }
    }

    /** The pane collections open in: the window's tab area. */
    public ActiveCollection getActiveCollection() {
        // Each call wraps the same folder in a new ActiveCollection.
        return new ActiveCollection(tabFolder);
    }

    /** The collection shown by the pane's selected tab, or null when it shows none. */
    public SelectedNode findNode(ActiveCollection pane) {
        CTabItem selected = pane.tabs().getSelection();
        // Only a selected tab whose control is a CollectionItem counts; any other tab, or no
        // selection, gives null.
        if (selected != null && selected.getControl() instanceof CollectionItem) {
            CollectionItem item = (CollectionItem) selected.getControl();
            return new SelectedNode(item.getConnection(), item.getDatabaseName(), item.getCollectionName());
        }
        return null;
    }

    public Session getSession() {
        return session;
    }

    /**
     * The plainest form of a bucket's files: the first page, as JSON.
     */
    private void openDocuments(Connection connection, String database, String collection, String key, boolean select) {
        // openGridFsView passes a null key, so each call opens a new tab instead of reusing an
        // earlier one.
        openResultTab(key, collection, select, () -> {
            StringBuilder text = new StringBuilder();
            // Runs on openResultTab's background thread; each of at most PAGE_SIZE documents
            // becomes one JSON block followed by a blank line.
            connection.getDatabase(database).getCollection(collection).find().limit(PAGE_SIZE)
                    .forEach(document -> text.append(document.toJson(JSON)).append("\n\n"));
            // An empty builder means the query returned no documents, and a placeholder is shown
            // instead of a blank tab.
            return text.length() == 0 ? "(no documents)" : text.toString();
        });
    }

    /**
     * Runs a command on the connection's database in the background and shows its answer as JSON
     * in a tab.
     */
    public void openCommandTab(String title, Connection connection, String database, Document command) {
        // The key joins the connection key, database and command JSON, so a second call with the
        // same three finds the open tab and selects it without running the command again.
        openResultTab(connection.getKey() + "/" + database + "/" + command.toJson(), title, true,
                () -> connection.getDatabase(database).runCommand(command).toJson(JSON));
    }

    /**
     * Opens (or selects, when the key's tab is open) a tab that shows text read in the background.
     */
    private void openResultTab(String key, String title, boolean select, Supplier<String> reader) {
        // A null key skips the lookup, so the tab is always new and no later call can find it.
        EditorTab open = key == null ? null : tabFolder().findTab(key);
        if (open != null) {
            // An existing tab comes to the front only when select is set; either way its text is
            // not read again.
            if (select) {
                tabFolder().selectTab(open);
            }
            return;
        }
        // The tab and its read-only StyledText are built on the UI thread before the reader
        // starts, and show "Reading..." until the result arrives.
        EditorTab tab = new EditorTab(tabFolder, SWT.CLOSE);
        tab.setText(title);
        if (key != null) {
            tab.setKey(key);
        }
        StyledText text = new StyledText(tabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setFont(JFaceResources.getTextFont());
        text.setText("Reading...");
        tab.setControl(text);
        if (select) {
            tabFolder().selectTab(tab);
        }
        // The reader runs on its own named thread, so a slow server query does not hold up the UI
        // thread.
        new NamedThread(() -> {
            String result;
            try {
                result = reader.get();
            } catch (RuntimeException e) {
                Logger.warn(e, "Reading {} failed", title);
                result = "Error: " + e.getMessage();
            }
            // Copied into an effectively final local because the lambda below cannot capture
            // result, which is assigned in two places.
            String shown = result;
            // Widgets may only be touched on the UI thread, so the text is set through asyncExec;
            // the isDisposed check covers a tab that was closed while the read ran.
            display.asyncExec(() -> {
                if (!text.isDisposed()) {
                    text.setText(shown);
                }
            });
        }, "read-" + title).start();
    }

    /** Opens the index editor on the index. */
    public void openIndex(Object node) {
        // The node must be an Index; any other type throws ClassCastException.
        indexManager.editIndex((Index) node);
    }

    /** Opens the index editor for a new index of a collection (or of its Indexes folder). */
    public void openIndexNode(Object node) {
        indexManager.addIndex(node);
    }

    /** The connection and database of the tree's selected node, or null. */
    private StatsNode selectedNode() {
        Object[] selected = navigator.getConnectionTree().getSelectedData();
        // Only the first selected element counts, and only when it is a StatsNode; a null or empty
        // selection, or another element type, gives null.
        return selected != null && selected.length > 0 && selected[0] instanceof StatsNode ? (StatsNode) selected[0] : null;
    }

    public void openUsersTab() {
        StatsNode node = selectedNode();
        if (node != null) {
            // usersInfo runs on the selected node's database, so it lists the users defined in
            // that database.
            openCommandTab("Users of " + node.getDatabaseName(), node.getConnection(), node.getDatabaseName(),
                    new Document("usersInfo", 1));
        }
    }

    public void openRolesTab() {
        StatsNode node = selectedNode();
        if (node != null) {
            // showBuiltinRoles true makes rolesInfo list the built-in roles as well as
            // user-defined ones.
            openCommandTab("Roles of " + node.getDatabaseName(), node.getConnection(), node.getDatabaseName(),
                    new Document("rolesInfo", 1).append("showBuiltinRoles", true));
        }
    }

    public void openStoredFunctions(Connection connection, String database) {
        // Stored functions live in the database's system.js collection; every document is read
        // with no PAGE_SIZE cap, and the null key opens a new tab on each call.
        openResultTab(null, "Stored functions of " + database, true, () -> {
            StringBuilder text = new StringBuilder();
            connection.getDatabase(database).getCollection("system.js").find()
                    .forEach(document -> text.append(document.toJson(JSON)).append("\n\n"));
            return text.length() == 0 ? "(no stored functions)" : text.toString();
        });
    }

    public void openDatabaseStatistics(Connection connection, String database) {
        // The key combines the connection key, the database and dbStats; a null server config is
        // passed, unlike openServerCommand, which may pass a single server.
        StatisticsTab.open(this, connection.getKey() + "/" + database + "/dbStats", "Statistics of " + database,
                () -> StatisticsTab.run(connection, null, database, new Document("dbStats", 1)));
    }

    public void openValidatorEditor(Connection connection, String database, String collection) {
        // Reads the collection's entry from listCollections and shows options.validator; a
        // collection without a validator shows {} through the two empty defaults, and a missing
        // collection shows the placeholder.
        openResultTab(null, "Validator of " + collection, true, () -> connection.getDatabase(database)
                .listCollections().filter(new Document("name", collection)).into(new ArrayList<>()).stream()
                .findFirst().map(d -> d.get("options", new Document()).get("validator", new Document()).toJson(JSON))
                .orElse("(no such collection)"));
    }

    public void openCurrentOperations(Connection connection, String database, String collection) {
        Document command = new Document("currentOp", 1);
        if (database != null) {
            // With a collection, ns must equal database.collection; with only a database, the
            // regex ^db\. matches every namespace in it, for example ^shop\. matches shop.orders;
            // with no database there is no filter.
            command.append("ns", collection != null ? database + "." + collection : new Document("$regex", "^" + database + "\\."));
        }
        // currentOp is an admin command, so it always runs on the admin database whatever
        // namespace it filters on.
        openCommandTab("Current operations", connection, "admin", command);
    }

    public void openQueryProfiler(Connection connection, String database, String collection) {
        openResultTab(null, "Profiler of " + database, true, () -> {
            // With no collection, every profiled operation of the database is listed; otherwise
            // only entries whose ns is that collection's namespace.
            Document filter = collection == null ? new Document() : new Document("ns", database + "." + collection);
            StringBuilder text = new StringBuilder();
            // Sorted newest first by ts and capped at PAGE_SIZE entries.
            connection.getDatabase(database).getCollection("system.profile").find(filter)
                    .sort(new Document("ts", -1)).limit(PAGE_SIZE)
                    .forEach(document -> text.append(document.toJson(JSON)).append("\n\n"));
            return text.length() == 0 ? "(nothing profiled)" : text.toString();
        });
    }

    /** The server status of the connection, or of one of its servers when server is set. */
    public void openServerStatus(Connection connection, ConnectionConfig server) {
        openServerCommand("Server Status", connection, server, "serverStatus");
    }

    public void openBuildInfo(Connection connection, ConnectionConfig server) {
        openServerCommand("Server Build Info", connection, server, "buildInfo");
    }

    private void openServerCommand(String title, Connection connection, ConnectionConfig server, String command) {
        // With no server, name is empty: the key gets an empty middle part and the title stays
        // plain, such as "Server Status"; with a server, the title becomes "Server Status of "
        // plus its display name.
        String name = server == null ? "" : server.getDisplayName();
        StatisticsTab.open(this, connection.getKey() + "/" + name + "/" + command, name.isEmpty() ? title : title + " of " + name,
                () -> StatisticsTab.run(connection, server, "admin", new Document(command, 1)));
    }

    public void openGridFsView(Object node) {
        StatsNode bucket = (StatsNode) node;
        // GridFS keeps file metadata in the bucket's name plus ".files" collection, so a bucket
        // named fs shows documents from fs.files; the node must be a StatsNode.
        openDocuments(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName() + ".files", null, true);
    }

    /** Connects directly to one member of the connection's servers. */
    public void openDirectConnection(Connection connection, HostInfo host) {
        ConnectionInfo direct = (ConnectionInfo) connection.getInfo().copy();
        direct.setName(host.getHost() + ":" + host.getPort());
        direct.setUri("mongodb://" + host.getHost() + ":" + host.getPort() + "/?directConnection=true");
        // the URI holds no user name, which setUri takes as none: the connection's user stays
        direct.setUsername(connection.getInfo().getUsername());
        // Connects through the shared ConnectCommand with the main shell as parent, just as the
        // Connect menu does.
        commands.getConnectCommand().connect(shell, direct);
    }

    /** Tells the user that a part is not in this build. */
    public void showUnavailable(String part) {
        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
        box.setText(AppInfo.getAppName());
        box.setMessage(part + " is not part of this build yet.");
        box.open();
    }

    /** Opens the aggregation editor on the target collection in a new tab. */
    public AggregationEditor openAggregationEditor(ImageLoader tabs, CollectionTarget target, String source) {
        // Each call opens a new tab in the window's folder and selects it at once; the editor gets
        // the target's connection, database and collection name.
        EditorTab tab = new EditorTab(tabFolder, SWT.CLOSE);
        tab.setText("Aggregation: " + target.getCollection());
        AggregationEditor editor = new AggregationEditor(tabFolder, target.getConnection(), target.getDatabase(), target.getCollection());
        tab.setControl(editor);
        tabFolder().selectTab(tab);
        return editor;
    }

    public void openMapReduce(ImageLoader tabs, CollectionTarget target, MapReduceOptions options) {
        DocumentViewActions.openMapReduceScreen(this, tabs, target, options);
    }

    public void openShellRequest(ImageLoader tabs, ShellRequest request, String source) {
        // The request is identified by the connection's saved id and the database name, with the
        // operation applied to the named collection.
        IntelliShellOpener.openIntelliShell(tabs, ShellRequestBuilder.create(tab -> { }, error -> { })
                .forDatabase(request.getConnection().getConnectionInfo().getId(), request.getDatabaseName())
                .withOperation(request.getOperation(), request.getCollectionName()), source);
    }

    public void openSqlRequest(ImageLoader tabs, CollectionTarget target, String source) {
        DocumentViewActions.openSqlScreen(this, tabs, target, source);
    }

    /** Opens the tool of an import, export or migration feature. */
    public void openFeature(ExportFeature feature) {
        openFeatureFor(feature, tabFolder);
    }

    /** Tells the user that the feature's tool is not in this build. */
    public void showUnavailable(ExportFeature feature) {
        // capitalize upper-cases only the first character, so a description such as "export to
        // CSV" is shown as "Export to CSV".
        showUnavailable(StringUtils.capitalize(feature.getDescription()));
    }

    /** Opens the export of the active document, or of the tree's selection. */
    public void openExport(ImageLoader tabs) {
        WizardActions.exportCollection(this, tabs);
    }

    /** Opens an IntelliShell script on the tree's selection. */
    public void openIntelliShellScript(ImageLoader tabs) {
        getNavigator().getConnectionTree().openIntelliShell(tabs, "newScript");
    }

    /** Runs the feature on the active collection tab or the tree's selection, once the read-only checks pass. */
    public void openFeatureFor(ExportFeature feature, ImageLoader tabs) {
        WizardActions.executeActionFor(this, feature, tabs);
    }

    /**
     * Whether the tab area shows no document to act on: no tab is selected, or the selected tab
     * holds no tab content (such as a text result). Features then work on the tree's selection.
     */
    public boolean isDirty() {
        EditorTab tab = tabFolder.getSelectedTab();
        // Also true when the selected tab has a control but no content, as with the text tabs
        // openResultTab builds, which only set a control.
        return tab == null || tab.getContent() == null;
    }

    /** The control of the folder's selected tab when it is of the type, otherwise null. */
    public <T> T findItem(EditorTabFolder folder, Class<T> type) {
        Control control = folder.documentSource();
        // isInstance is false for null, so a folder with no selected document gives null rather
        // than an exception.
        return type.isInstance(control) ? type.cast(control) : null;
    }

    /** Whether the folder's selected tab is the Tasks tab. */
    public static boolean isTasksOpen(EditorTabFolder folder) {
        return folder.documentSource() instanceof TasksPanel;
    }

    /** The first open tab of the window whose control is of the type, with that control; or null. */
    public static <T> Pair<EditorTab, T> findTab(Class<T> type) {
        // Null before any window has been built; otherwise it searches the tab folder found from
        // the shell.
        return instance == null ? null : instance.tabFolder().findTab(type);
    }

    public PreferenceManager getPreferenceManager() {
        return PreferenceManager.getInstance();
    }

    public void openQueryManager() {
        HistoryTab.open(this);
    }

    public void openTasks() {
        WizardActions.openTasks(this, tabFolder);
    }

    public void openServerStatusCharts(Connection connection, ConnectionConfig server) {
        ServerStatusCharts.open(this, connection, server);
    }

    public void openSchemaAnalysis(Connection connection, String database, String collection) {
        SchemaAnalysisTab.open(this, connection, database, collection);
    }

    public void openCollectionHistory(Object node) {
        CollectionHistoryTab.open(this, node);
    }

    /** Lets the user set the node's labels, which the tree shows after its name. */
    public void editLabels(StatsNode node) {
        LabelsDialog dialog = new LabelsDialog(shell, node);
        // Labels change only when the dialog ends with OK; the viewer then redraws just that node,
        // and null properties means all of its labels are refreshed.
        if (dialog.open() == LabelsDialog.OK) {
            node.setLabels(dialog.getLabels());
            navigator.getConnectionTree().getTreeViewer().update(node, null);
        }
    }

    public boolean isOpen() {
        // False before open(), after the shell is disposed, while it is hidden, and from the
        // moment the Close event fires.
        return shell != null && !shell.isDisposed() && shell.isVisible() && !closing;
    }

    public boolean isClosing() {
        return closing;
    }

    /** Whether the window shows the busy cursor, as it does while a task runs on the UI thread. */
    public boolean isBusy() {
        // Only the display's system wait cursor set on the shell counts as busy.
        return shell != null && !shell.isDisposed() && shell.getCursor() == display.getSystemCursor(SWT.CURSOR_WAIT);
    }

    /**
     * Lays the window out again after a part changed what it shows.
     */
    public void refresh() {
        if (isOpen()) {
            // layout(true, true) drops cached sizes and lays out every descendant, not only the
            // shell's direct children.
            shell.layout(true, true);
        }
    }

    /**
     * Tells every part that shows server data to read it again, then refreshes the window.
     */
    public void refreshAll() {
        // Listeners run on the calling thread in the order they were added, the tree's first; the
        // layout follows once all have run.
        for (Runnable listener : refreshListeners) {
            listener.run();
        }
        refresh();
    }

    public void addRefreshListener(Runnable listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(Runnable listener) {
        refreshListeners.remove(listener);
    }

    /** Whether the tab area cannot take a new part: there is none, or its tab stack is disposed. */
    public static boolean isUnavailable(EditorTabFolder folder) {
        // The null check comes first, so activeDocument is only called on an existing folder.
        return folder == null || folder.activeDocument().isDisposed();
    }

    /** The collection shown by the folder's selected tab, or null when it shows none. */
    public CollectionItem getCollectionItem(EditorTabFolder folder) {
        return findItem(folder, CollectionItem.class);
    }

    /** The control of the folder's selected tab when it is of the type, otherwise null. */
    public Object findSelectedItem(EditorTabFolder folder, Class<?> type) {
        return findItem(folder, type);
    }

    /**
     * Whether actions go to the connection tree's selection rather than to the selected tab: so
     * while the tree has the focus.
     */
    public boolean isSelectionLocked() {
        // False before open() builds the navigator; after that it follows the tree's keyboard
        // focus.
        return navigator != null && navigator.getConnectionTree().isTreeFocused();
    }

    /**
     * Asks whether to open the feature on a connection that the program does not fully support;
     * answers whether the user said yes.
     */
    public static boolean confirmConnectionSupport(Shell parent, Connection connection, String feature) {
        MessageBox box = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        box.setText(feature);
        // The connection appears in the message through its toString.
        box.setMessage(AppInfo.getAppName() + " does not fully support the connection " + connection
                + ": parts of the " + feature + " may not work on it.\n\nOpen the " + feature + " anyway?");
        // Any answer except Yes, including closing the box, counts as no.
        return box.open() == SWT.YES;
    }

    /**
     * Pops up, at the cursor, the window's menu kept under that name on the shell
     * ({@code getShell().setData(name, menu)}); nothing shows when no menu has that name.
     */
    public void showMenu(String name) {
        // The pattern match fails for a missing name or a value that is not a Menu, and a disposed
        // menu is skipped, so in all these cases nothing shows.
        if (shell.getData(name) instanceof Menu menu && !menu.isDisposed()) {
            menu.setLocation(display.getCursorLocation());
            menu.setVisible(true);
        }
    }

    /** Opens a tab with the plan of the query, which the server is asked to explain. */
    public ItemType openExplain(String title, CollectionAccess query) {
        EditorTab tab = new EditorTab(tabFolder, SWT.CLOSE);
        tab.setText(title);
        // The plan tab is built and selected before the explain runs; QUERY_PLANNER verbosity asks
        // the server for its chosen plan without executing the query.
        ItemType plan = new ItemType(tabFolder, PlanTab.COLLECTION_TAB_BASE);
        tab.setControl(plan);
        tabFolder().selectTab(tab);
        plan.show(query, ExplainVerbosity.QUERY_PLANNER);
        return plan;
    }

    /** Opens the AI helper when the settings turn it on (and no policy or restricted session stops it). */
    private void openAiHelper() {
        // Any one of three checks keeps the helper closed: the user setting, the OrgPolicy check,
        // or a restricted app session; the message only names the Preferences setting.
        if (!t3.utils.preferences.ai.AiSettings.getInstance().isAiHelperEnabled() || t3.utils.policy.OrgPolicy.isAiHelperDisabled()
                || AppInfo.current().isRestricted()) {
            org.eclipse.jface.dialogs.MessageDialog.openInformation(shell, "AI Helper", "The AI helper is off: turn it on in Tools > Preferences, AI Helper.");
            return;
        }
        t3.eldanex.gui.chatGPT.context.ChatPanel.open(shell);
    }

    /** The tasks as the explorer lists and shares them. */
    public TaskRepository getTaskManager() {
        return TaskRepository.getInstance();
    }
}
