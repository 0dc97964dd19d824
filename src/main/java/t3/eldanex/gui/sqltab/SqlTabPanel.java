/*
 * The SQL editor tab of a database or collection. Its constructor takes the connection, names and
 * text from the parameters or the saved state, then builds the toolbar and, in a vertical sash,
 * the SQL editor above a tab folder. runQuery and runScript parse the editor text and pass each
 * statement to run. run adds a results tab, makes its settings the shared lastQuery and refreshes
 * the toolbar and the query-code tab. Explain and the query-code tab read lastQuery, so they show
 * nothing useful before the first run that succeeds. getState holds what is needed to reopen the
 * tab, and the Saved Queries button lists bookmarks or the history.
 */
package t3.eldanex.gui.sqltab;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import eldanex.gui.AppWindow;
import eldanex.gui.WindowRefresher;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import t3.utils.plan.ExplainVerbosity;
import t3.utils.plan.ui.ItemType;
import t3.utils.plan.ui.PlanTab;
import t3.utils.Feature;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocsViewSettings;
import t3.utils.docsview.cursor.CursorResultsView;
import t3.utils.editor.tabs.EditorTab;
import t3.utils.gui.EditorStage;
import t3.utils.mongosql.ParsedQuery;
import t3.utils.mongosql.SqlScript;
import t3.utils.prefs.Preferences;
import t3.utils.query.command.AggregateQuery;
import t3.utils.query.command.CollectionAccess;
import t3.utils.settings.view.ViewSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.GridLayoutBuilder;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.ui.StateMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The SQL tab of a database or collection, in a tab of the window: a toolbar (run the statement
 * at the caret, run the whole script, open and save a query file, show the query code, explain),
 * the SQL editor, and under it a results tab per statement run (its documents, with Refresh), the
 * query-code tab and the explain tab. Each SELECT is translated to an aggregation pipeline ({@link SqlScript}) and
 * run on the collection its FROM names. The tab is saved with the session ({@link SqlTab}).
 */
public class SqlTabPanel extends Composite implements NavigationHandler {

    final AppWindow appWindow;
    EditorStage focusedStage = EditorStage.TOP_LEVEL_TAB;
    final CTabFolder tabFolder;
    /** The SQL editor. */
    final StyledText sqlTabItem;
    /** Whether the SQL editor has had the focus. */
    boolean sqlTabLoaded;
    /** The query-code tab's content, or null while it is not shown. */
    Control queryCodeTabItem;
    private final Connection connection;
    /**
     * Kept as a string even when the connection could not be opened, so getState saves the same
     * connection for the next session.
     */
    private final String connectionId;
    private final String databaseName;
    private final String collectionName;
    private final EditorTab editorTab;
    final Label status;
    /** The query last run, whose code the query-code tab shows. */
    CollectionAccess lastQuery;
    private final ToolItem explainItem;

    /**
     * @param params "parent" (the window's tab stack) and "appWindow", and for a new tab
     *               "connection", "database" and "collection" (null for a database's tab); a
     *               restored tab takes them, and its SQL text, from its state
     */
    public SqlTabPanel(SqlTab state, ParamMap params) {
        super((ImageLoader) params.get("parent"), SWT.NONE);
        appWindow = (AppWindow) params.get("appWindow");
        // Parameters take precedence: a new tab gets the id from the Connection passed in, and a
        // restored tab gets it from its state.
        connectionId = params.get("connection") != null ? ((Connection) params.get("connection")).getId().toString()
                : (String) state.get("connection");
        // For a restored tab, connect may return null. The tab still opens, but every run throws
        // until the tab is reopened.
        connection = params.get("connection") != null ? (Connection) params.get("connection") : connect(connectionId);
        databaseName = (String) (params.get("database") != null ? params.get("database") : state.get("database"));
        collectionName = (String) (params.get("collection") != null ? params.get("collection") : state.get("collection"));

        // The panel becomes the control of a closable tab in the window's tab stack.
        editorTab = new EditorTab((ImageLoader) getParent(), SWT.CLOSE);
        editorTab.setText("SQL " + databaseName + (collectionName != null ? "." + collectionName : ""));
        editorTab.setControl(this);
        setLayout(GridLayoutBuilder.create().margins(0, 0).build());

        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        toolItem(toolBar, "Run", "Run the statement at the caret (Ctrl+Enter)").addSelectionListener(new RunSelectionListener(this));
        toolItem(toolBar, "Run All", "Run every statement of the script").addListener(SWT.Selection, e -> runScript());
        new ToolItem(toolBar, SWT.SEPARATOR);
        toolItem(toolBar, "Open...", "Open a query file").addSelectionListener(new OpenSelectionListener(this));
        toolItem(toolBar, "Save...", "Save the query to a file").addSelectionListener(new SaveSelectionListener(this));
        new ToolItem(toolBar, SWT.SEPARATOR);
        toolItem(toolBar, "Query Code", "Show the pipeline the statement became, as code").addSelectionListener(new ShowSelectionListener(this));
        explainItem = toolItem(toolBar, "Explain", "Show the plan of the query last run");
        explainItem.addListener(SWT.Selection, e -> explain());
        addSavedQueriesItem(toolBar);
        // Added last, so on every toolbar item it runs after that item's own listener.
        for (ToolItem item : toolBar.getItems()) {
            item.addSelectionListener(new ToolbarActionListener(this));
        }

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        sqlTabItem = new StyledText(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        // With no saved text, a collection "orders" gets "SELECT * FROM orders\nLIMIT 100". A
        // database tab gets the placeholder name "collection".
        sqlTabItem.setText(state.get("sql") != null ? (String) state.get("sql")
                : "SELECT * FROM " + (collectionName != null ? collectionName : "collection") + "\nLIMIT 100");
        sqlTabItem.addVerifyKeyListener(e -> {
            // MOD1 is Ctrl, or Command on macOS. Setting doit to false stops Ctrl+Enter from also
            // inserting a line break.
            if (e.keyCode == SWT.CR && (e.stateMask & SWT.MOD1) != 0) {
                e.doit = false;
                runQuery();
            }
        });
        // Every edit marks the state as changed, so the saved session has the current SQL text.
        sqlTabItem.addListener(SWT.Modify, e -> fireStateChanged());
        sqlTabItem.addFocusListener(new TopLevelFocusListener(this));
        // Must come after sqlTabItem is created, because the controller attaches its menu to
        // panel.sqlTabItem.
        new SqlTabController(this);
        tabFolder = new CTabFolder(sash, SWT.BORDER);
        tabFolder.addFocusListener(new ResultsFocusListener(this));
        tabFolder.addSelectionListener(new QueryCodeTabListener(this));
        tabFolder.addListener(SWT.Selection, e -> {
            // Results tabs keep their DocsView as item data. The query-code and explain tabs have
            // none, so selecting them is skipped here.
            if (e.item.getData() instanceof DocsView view) {
                view.onSelected();
            }
        });
        // The editor takes a third of the height and the results two thirds.
        sash.setWeights(1, 2);
        status = new Label(this, SWT.WRAP);
        status.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        addDisposeListener(e -> widgetDisposed());
        addControlListener(new WindowMoveListener(this));
        refreshToolbar();
        // A null message clears the label.
        showStatus(connection == null ? "The connection of " + databaseName + " is not open." : null);
    }

    /**
     * Opens a SQL tab on the database (and collection, or null) in the window's tab stack.
     */
    public static SqlTabPanel create(ImageLoader tabs, AppWindow appWindow, Connection connection, String database,
            String collection) {
        // Built through SqlTab so a new tab and a restored one go through the same constructor.
        // State tracking starts only after the tab is selected.
        SqlTabPanel panel = new SqlTab().createPanel(new ParamMap("parent", tabs, "appWindow", appWindow,
                "connection", connection, "database", database, "collection", collection));
        tabs.getFolder().selectTab(panel.editorTab);
        panel.initStateTracking();
        return panel;
    }

    /** Opens the SQL tabs saved with the last session that the licence grants. */
    public static void restore(ImageLoader tabs, AppWindow appWindow) {
        // Each call restores one saved tab. The loop ends when restore returns null.
        while (NavigationHandler.restore(SqlTabPanel.class, new ParamMap("parent", tabs, "appWindow", appWindow)) != null) {
            // one tab per saved state
        }
    }

    /** The saved connection of the id, connected if it is not open; null if it cannot be. */
    private static Connection connect(String id) {
        ConnectionInfo info = id == null ? null : ConnectionManager.getInstance().getConnectionInfo(UUID.fromString(id));
        try {
            // A connection that fails to open is logged and gives null, so the tab opens anyway in
            // its "not open" state.
            return info == null ? null : ConnectionManager.getInstance().connect(info);
        } catch (ConnectionException e) {
            Logger.warn(e, "Cannot open the connection of the SQL tab");
            return null;
        }
    }

    private static ToolItem toolItem(ToolBar toolBar, String text, String toolTip) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(toolTip);
        return item;
    }

    /** Runs the statement at the caret in a new results tab. */
    public void runQuery() {
        try {
            // The whole text is parsed, then the statement containing the caret is picked. Any
            // error, from parsing or from the server, ends up as the status message.
            run(SqlScript.parse(sqlTabItem.getText()).statementAt(sqlTabItem.getCaretOffset()));
        } catch (Exception e) {
            showStatus(e.getMessage());
        }
    }

    /** Runs every statement of the script, each in a results tab, up to the first refused. */
    public void runScript() {
        try {
            // Statements run in script order. The first one that throws stops the rest, and tabs
            // already opened stay.
            for (ParsedQuery statement : SqlScript.parse(sqlTabItem.getText()).getStatements()) {
                run(statement);
            }
        } catch (Exception e) {
            showStatus(e.getMessage());
        }
    }

    /**
     * Translates the statement and shows its documents in a results tab with Refresh. A statement
     * that is refused, or fails on the server, throws.
     */
    private void run(ParsedQuery statement) {
        if (connection == null) {
            // Thrown, not shown, so that runScript stops at the first statement.
            throw new IllegalStateException("The connection of " + databaseName + " is not open.");
        }
        // The statement goes into the history before it is translated or run, so a statement that
        // then fails is recorded too.
        SqlHistoryStore.getInstance().add(new SqlBookmark(statement.getQueryText(), Instant.now()));
        ScriptSettingsHolder holder = new ScriptSettingsHolder(this, statement);
        // While the query-code tab is open, the new tab goes one place before the end. For
        // example, with 3 items the new tab is inserted at index 2.
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE, queryCodeTabItem != null ? tabFolder.getItemCount() - 1 : tabFolder.getItemCount());
        // Labels longer than 40 characters are cut to 40 plus "..."; the tooltip keeps the full
        // label.
        item.setText(holder.getLabel().length() > 40 ? holder.getLabel().substring(0, 40) + "..." : holder.getLabel());
        item.setToolTipText(holder.getLabel());
        Composite page = new Composite(tabFolder, SWT.NONE);
        page.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        ToolBar bar = new ToolBar(page, SWT.FLAT | SWT.RIGHT);
        ToolItem tree = new ToolItem(bar, SWT.CHECK);
        tree.setText("Tree");
        tree.setToolTipText("Show the documents as a tree");
        ToolItem cursor = new ToolItem(bar, SWT.CHECK);
        cursor.setText("Cursor");
        cursor.setToolTipText("Read the documents from an open cursor, a page at a time");
        item.setControl(page);
        try {
            showResults(item, holder.getSettings(), DocsViewSettings.TABLE, false);
            tree.addListener(SWT.Selection, e -> {
                DocsView view = (DocsView) item.getData();
                // Switches the mode of the view in place and redraws it, keeping the same kind of
                // view.
                view.setViewMode(tree.getSelection() ? DocsViewSettings.TREE : DocsViewSettings.TABLE);
                view.refresh();
            });
            cursor.addListener(SWT.Selection, e -> {
                ((DocsView) item.getData()).dispose();
                showResults(item, holder.getSettings(), tree.getSelection() ? DocsViewSettings.TREE : DocsViewSettings.TABLE,
                        cursor.getSelection());
            });
        } catch (RuntimeException e) {
            item.dispose();
            throw e;
        }
        tabFolder.setSelection(item);
        // Set only after the results are shown, so Explain and the query code never point at a
        // statement that failed.
        lastQuery = holder.getSettings();
        refreshToolbar();
        if (queryCodeTabItem != null) {
            // An open query-code tab is rewritten for the new lastQuery.
            showQueryCode();
        }
    }

    /**
     * Shows the query's documents on the results tab's page: in the documents view, or in the cursor
     * view, which reads them from an open cursor a page at a time. Both have Refresh.
     */
    private void showResults(CTabItem item, CollectionAccess query, DocsViewSettings mode, boolean fromCursor) {
        Composite page = (Composite) item.getControl();
        DocsView view;
        if (fromCursor) {
            // The cursor view works only with an AggregateQuery, and needs the connection set on
            // it before the cursor is opened.
            AggregateQuery aggregate = (AggregateQuery) query;
            aggregate.setConnection(connection);
            // The count callback lets the cursor view update the status line as it reads further
            // pages.
            view = new CursorResultsTab(this, page, mode, aggregate, aggregate, CursorResultsView.openCursor(aggregate),
                    ViewSettings.getInstance(), Preferences.getInstance(), () -> showCount(item, query),
                    Preferences.getInstance().getPageSize(), Feature.SQL_QUERY);
        } else {
            view = new SqlToolbarTab(this, page, mode, query, connection, Preferences.getInstance(), Feature.SQL_QUERY);
        }
        view.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        // The view is stored as item data. The Tree and Cursor toggles and the folder's selection
        // listener read it back from there.
        item.setData(view);
        page.layout(true, true);
        showCount(item, query);
    }

    private void showCount(CTabItem item, CollectionAccess query) {
        DocsView view = (DocsView) item.getData();
        // A table view gives "50 document(s) from orders". A cursor view with total 1200 gives "50
        // of 1200 document(s) from orders".
        showStatus(view.getDocuments().size() + (view instanceof CursorResultsView c ? " of " + c.getTotal() : "")
                + " document(s) from " + query.getCollectionName());
    }

    /** Asks for a file and saves the SQL text to it. */
    public void saveQuery() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setFilterExtensions(new String[] { "*.sql", "*.*" });
        // Choosing a file that already exists asks for confirmation before it is overwritten.
        dialog.setOverwrite(true);
        String file = dialog.open();
        // A null path means the dialog was cancelled.
        if (file != null) {
            saveQuery(Paths.get(file));
        }
    }

    void saveQuery(Path file) {
        try {
            // Writes the editor text as UTF-8, replacing any existing content.
            Files.writeString(file, sqlTabItem.getText(), StandardCharsets.UTF_8);
            showStatus("Saved to " + file);
        } catch (IOException e) {
            showStatus("Cannot save " + file + ": " + e.getMessage());
        }
    }

    /** Asks for a query file and puts its text in the editor. */
    public void openQuery() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[] { "*.sql", "*.*" });
        String file = dialog.open();
        if (file != null) {
            openQuery(Paths.get(file));
        }
    }

    void openQuery(Path file) {
        try {
            // Replacing the text fires Modify, so the opened file's text also becomes the tab's
            // saved state.
            sqlTabItem.setText(Files.readString(file, StandardCharsets.UTF_8));
            showStatus("Opened " + file);
        } catch (IOException e) {
            showStatus("Cannot open " + file + ": " + e.getMessage());
        }
    }

    /** Shows the query-code tab, or closes it when it is shown. */
    public void toggleCodePanel() {
        if (queryCodeTabItem != null) {
            // Disposes the content, then the tab that held it. The tab's dispose listener also
            // clears the field.
            queryCodeTabItem.dispose();
            for (CTabItem item : tabFolder.getItems()) {
                if (item.getControl() == queryCodeTabItem) {
                    item.dispose();
                }
            }
            queryCodeTabItem = null;
            return;
        }
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText("Query Code");
        queryCodeTabItem = createQueryCode(tabFolder);
        item.setControl(queryCodeTabItem);
        // Closing the tab with its X clears the field too, so run and toggleCodePanel see it as
        // closed.
        item.addDisposeListener(e -> queryCodeTabItem = null);
        showQueryCode();
        tabFolder.setSelection(item);
    }

    /** Explain is enabled once a query has run. */
    void refreshToolbar() {
        // Explain is enabled only while lastQuery is non-null.
        explainItem.setEnabled(lastQuery != null);
    }

    /** Focus came to the SQL editor: the window's actions follow it. */
    void updateTopLevelFocus() {
        // Only ever set to true here; nothing in this class resets it.
        sqlTabLoaded = true;
        WindowRefresher.refresh(appWindow, getShell());
    }

    private void showStatus(String message) {
        status.setText(message == null ? "" : message);
        // Re-lays out the panel because the wrapping label's height changes with its text.
        layout(true);
    }

    /** The database the statements run in. */
    public String getDatabase() {
        return databaseName;
    }

    /** The collection the tab was opened on, or null. */
    public String getCollection() {
        return collectionName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /** The collection the tab was opened on, or null when it works on the whole database. */
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public StateMap getState() {
        // Saves the connection id, not the Connection, so a restored tab reconnects through
        // connect. The collection may be null.
        SqlTab state = new SqlTab();
        state.put("connection", connectionId);
        state.put("database", databaseName);
        state.put("collection", collectionName);
        state.put("sql", sqlTabItem.getText());
        return state;
    }

    /**
     * The query-code tab: the pipeline of the query last run as code of the language chosen, with
     * Copy and the openers of the aggregation editor, a collection tab and IntelliShell
     * ({@link QueryCodeWidget}); its menu's Refresh View writes the code again.
     */
    private Control createQueryCode(Composite parent) {
        // The widget's Refresh View selection rewrites the code from lastQuery.
        QueryCodeWidget widget = new QueryCodeWidget(parent, SWT.NONE, new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                showQueryCode();
            }
        }, TabType.SQL_TAB);
        widget.setEditorLayoutData(GridDataBuilder.create().fill(true, true).build());
        widget.addAggregationItem();
        widget.addCollectionItem();
        widget.addIntelliShellItem();
        return widget;
    }

    /** Shows the code of the query last run in the query-code tab, and the openers it allows. */
    private void showQueryCode() {
        // Only called while the query-code tab is open. lastQuery may still be null if the tab was
        // opened before any run.
        QueryCodeWidget widget = (QueryCodeWidget) queryCodeTabItem;
        widget.setSourceAndRefresh(lastQuery, true);
        widget.updateAggregationItem();
        widget.updateCollectionItem();
    }

    /**
     * Shows the server's plan of the query last run in an Explain tab, drawn by the plan view. A
     * licensed feature: without it the tab shows nothing ({@link FeatureGatedTab}).
     */
    void explain() {
        // Does nothing before a query has run, whoever calls it.
        if (lastQuery == null) {
            return;
        }
        CTabItem item = new CTabItem(tabFolder, SWT.CLOSE);
        item.setText("Explain");
        ItemType plan = new FeatureGatedTab(this, tabFolder, PlanTab.SQL_TAB);
        item.setControl(plan);
        tabFolder.setSelection(item);
        // The tab is selected first, then the plan of lastQuery is requested at query-planner
        // verbosity.
        plan.show(lastQuery, ExplainVerbosity.QUERY_PLANNER);
    }

    /** The saved query last opened or saved in this tab, or null. */
    private SqlBookmark currentBookmark;
    /** The saved-queries button, under which its menu opens. */
    ToolItem dropdownAnchor;
    ToolBar dropdownParent;

    /**
     * The saved-queries button: its arrow opens the tab's menu, its body the saved queries (or,
     * without the feature, the history).
     */
    private void addSavedQueriesItem(ToolBar toolBar) {
        dropdownParent = toolBar;
        dropdownAnchor = new ToolItem(toolBar, SWT.DROP_DOWN);
        dropdownAnchor.setText("Saved Queries");
        dropdownAnchor.setToolTipText("Open a saved query or one run earlier");
        Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);
        // The listener gets the menu itself, which it fills when the menu is shown.
        menu.addMenuListener(new MenuShownListener(this, menu));
        dropdownAnchor.addSelectionListener(new DropdownMenuListener(this, menu));
        // The menu belongs to the shell, not the toolbar, so it has to be disposed explicitly with
        // the toolbar.
        toolBar.addDisposeListener(e -> menu.dispose());
    }

    public SqlBookmark getCurrentBookmark() {
        return currentBookmark;
    }

    /** Lists the saved SQL queries under the button; choosing one puts it in the editor. */
    void showSavedQueries() {
        showEntries(SqlBookmarkStore.getInstance().getAll(), "No saved queries");
    }

    /** Lists the SQL queries run earlier under the button; choosing one puts it in the editor. */
    void showHistory() {
        showEntries(SqlHistoryStore.getInstance().getAll(), "No queries run yet");
    }

    private void showEntries(List<? extends SqlBookmark> entries, String none) {
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        for (SqlBookmark entry : entries) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            // Each run of whitespace becomes one space, so a multi-line query such as "SELECT
            // *\nFROM a" shows as "SELECT * FROM a" on one menu line.
            item.setText(entry.getName().replaceAll("\\s+", " "));
            item.addListener(SWT.Selection, e -> openBookmark(entry));
        }
        if (entries.isEmpty()) {
            // An empty list shows one disabled item holding the given text.
            new MenuItem(menu, SWT.PUSH).setText(none);
            menu.getItem(0).setEnabled(false);
        }
        // Opens the menu just below the button, converting the button's bounds to display
        // coordinates.
        menu.setLocation(dropdownParent.toDisplay(dropdownAnchor.getBounds().x,
                dropdownAnchor.getBounds().y + dropdownAnchor.getBounds().height));
        // Dispose is deferred, so a chosen item's Selection event, which can come after Hide,
        // still finds its menu.
        menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(menu::dispose));
        menu.setVisible(true);
    }

    void openBookmark(SqlBookmark bookmark) {
        sqlTabItem.setText(bookmark.getDisplay());
        // A history entry only fills the editor; it does not become the current bookmark.
        if (SqlBookmarkStore.getInstance().getAll().contains(bookmark)) {
            currentBookmark = bookmark;
        }
    }

    /**
     * Saves the SQL text as a saved query under the name asked for; a saved query of that name is
     * replaced.
     */
    void saveBookmark() {
        InputDialog dialog = new InputDialog(getShell(), "Save SQL Query", "Name of the saved query:",
                currentBookmark != null ? currentBookmark.getName() : "", null);
        if (dialog.open() == Window.OK) {
            saveBookmark(dialog.getValue());
        }
    }

    void saveBookmark(String name) {
        SqlBookmarkStore store = SqlBookmarkStore.getInstance();
        List<SqlBookmark> all = store.getAll();
        // Every saved query with the same name is removed first, so only one entry holds that
        // name.
        all.stream().filter(b -> b.getName().equals(name)).forEach(store::remove);
        SqlBookmark bookmark = new SqlBookmark(sqlTabItem.getText(), Instant.now());
        bookmark.setName(name);
        if (currentBookmark != null) {
            // The new bookmark takes its parent id from the current one.
            bookmark.setParentId(currentBookmark.getParentId());
        }
        store.save(bookmark);
        // The new bookmark becomes current, so the next save proposes its name.
        currentBookmark = bookmark;
        showStatus("Saved as " + name);
    }

    /** The menu's file items: save as a saved query, open and save a query file. */
    void addFileItems(Menu menu) {
        menuItem(menu, "Save as Saved Query...", this::saveBookmark);
        menuItem(menu, "Open Query File...", this::openQuery);
        menuItem(menu, "Save Query File...", this::saveQuery);
        new MenuItem(menu, SWT.SEPARATOR);
    }

    /** The menu's edit items: run the statement at the caret, or the whole script. */
    void addEditItems(Menu menu) {
        menuItem(menu, "Run", this::runQuery);
        menuItem(menu, "Run All", this::runScript);
    }

    /** The menu's view items: the saved queries, the history and the query code. */
    void addViewItems(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        menuItem(menu, "Saved Queries", this::showSavedQueries);
        menuItem(menu, "History", this::showHistory);
        menuItem(menu, "Query Code", this::toggleCodePanel);
    }

    /**
     * Each item simply runs its action on selection, so these menu entries behave like the
     * toolbar's own buttons.
     */
    private static void menuItem(Menu menu, String text, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }
}
