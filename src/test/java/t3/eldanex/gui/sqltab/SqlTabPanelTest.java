/*
 * Runs SqlTabPanel against a MongoStandIn server whose shop.items holds three documents. Buttons
 * and menu entries are reached by their child index and fired with events, as a user's clicks
 * would fire them. For each test, open builds a fresh server, a connection, a shell and a panel,
 * and close tears them down again. A run's result page is the selected tab of tabFolder. That
 * page's first child is a toolbar, and its second is the DocsView or CursorResultsView that
 * shownResults reads. closesDialog dismisses any dialog that an action opens, so the tests never
 * wait for a person.
 */
package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.cursor.CursorResultsView;
import t3.utils.editor.widgets.ViewerSettings;
import t3.utils.plan.ui.ItemType;
import t3.utils.prefs.Preferences;
import t3.utils.ui.NavigationHandler;
import t3.utils.ui.ParamMap;
import t3.utils.widgets.tabs.ImageLoader;

/**
 * The SQL tab on the MongoDB stand-in. The launcher's licence gate refuses without a licence, so
 * the tab is opened the way the launcher opens it once the gate lets it through.
 */
class SqlTabPanelTest {

    @TempDir
    static Path home;
    private static String savedHome;
    private MongoStandIn standIn;
    private Connection connection;
    private Shell shell;
    private ImageLoader tabs;
    private SqlTabPanel panel;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void open() throws Exception {
        // Port 0 lets the server choose a free port, which getUri reports.
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        // Connected through ConnectionManager so that close can disconnect this same Connection.
        connection = ConnectionManager.getInstance().connect(info);
        // The quantities are 5, 1 and 8, so qty > 2 keeps kale and apple, and qty < 2 keeps only
        // pear.
        connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                new Document("name", "apple").append("qty", 5), new Document("name", "pear").append("qty", 1),
                new Document("name", "kale").append("qty", 8)));
        shell = new Shell(Display.getDefault());
        tabs = new ImageLoader(shell, SWT.NONE);
        panel = SqlTabPanel.create(tabs, null, connection, "shop", "items");
    }

    @AfterEach
    void close() {
        // The shell, and with it the panel, goes first, then the connection, then the server it
        // talks to.
        shell.dispose();
        ConnectionManager.getInstance().disconnect(connection);
        standIn.close();
    }

    private List<Document> shownResults() {
        // Throws if no tab is selected, which is the case when no statement has run.
        return ((DocsView) ((Composite) panel.tabFolder.getSelection().getControl()).getChildren()[1]).getDocuments();
    }

    @Test
    void statementAtTheCaretRunsAndItsCodeIsShown() {
        // Two statements separated by a blank line; which one runs depends on the caret.
        panel.sqlTabItem.setText("SELECT name FROM items;\n\nSELECT name, qty FROM items WHERE qty > 2 ORDER BY qty DESC");
        // "SELECT name FROM items;" ends at offset 23, and two newlines bring the text to 25, so
        // offset 30 falls five characters into the second statement.
        panel.sqlTabItem.setCaretOffset(30);
        panel.runQuery();
        // Only name and qty come back, ordered by qty descending, so kale (8) comes before apple
        // (5). The status text is shown if the assertion fails.
        assertEquals(List.of(new Document("name", "kale").append("qty", 8), new Document("name", "apple").append("qty", 5)),
                shownResults(), panel.status.getText());
        // the results view's Refresh runs the statement again
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "fig").append("qty", 3));
        // The selected page's second child is the results view, and its first child is a toolbar
        // whose item 0 is Refresh.
        Composite view = (Composite) ((Composite) panel.tabFolder.getSelection().getControl()).getChildren()[1];
        ((ToolBar) view.getChildren()[0]).getItem(0).notifyListeners(SWT.Selection, new Event());
        // fig has qty 3, so the repeated statement now matches three documents.
        assertEquals(3, shownResults().size());
        // Opens the code panel and sets queryCodeTabItem, which the next lines read.
        panel.toggleCodePanel();
        // The code panel's second child holds the generated code, and its first child holds the
        // toolbars.
        String code = ((ViewerSettings) ((Composite) panel.queryCodeTabItem).getChildren()[1]).getText();
        // the pipeline opens in the aggregation editor
        assertTrue(((ToolBar) ((Composite) ((Composite) panel.queryCodeTabItem).getChildren()[0]).getChildren()[2]).getItem(1).getEnabled());
        // the plan is licensed: without the licence Explain says so in a dialog and its tab shows nothing
        assertTrue(closesDialog(panel::explain));
        // Explain still adds a tab; the next line casts the selected tab to ItemType, which shows
        // the new plan tab is the one selected.
        assertEquals(3, panel.tabFolder.getItemCount());
        assertEquals("", ((ItemType) panel.tabFolder.getSelection().getControl()).getPlanText());
        // WHERE qty > 2 becomes a $match stage with $gt at the start of the pipeline.
        assertTrue(code.startsWith("db.getSiblingDB(\"shop\").getCollection(\"items\").aggregate([\n    {\"$match\": {\"qty\": {\"$gt\": 2}}},"), code);
    }

    @Test
    void cursorViewReadsPagesFromTheCursorAndRefreshRunsAgain() {
        panel.sqlTabItem.setText("SELECT name, qty FROM items WHERE qty > 2 ORDER BY qty DESC");
        panel.runQuery();
        Composite page = (Composite) panel.tabFolder.getSelection().getControl();
        // Item 1 switches the page to the cursor view. It is set to selected first because
        // notifyListeners does not change the item's state as a click would.
        ToolItem cursorItem = ((ToolBar) page.getChildren()[0]).getItem(1);
        cursorItem.setSelection(true);
        // Preferences is a shared singleton, so the old page size is put back in finally. It is 1
        // only while the view is built, so the view's first page holds one document.
        int pageSize = Preferences.getInstance().getPageSize();
        Preferences.getInstance().setPageSize(1);
        try {
            cursorItem.notifyListeners(SWT.Selection, new Event());
        } finally {
            Preferences.getInstance().setPageSize(pageSize);
        }
        CursorResultsView view = (CursorResultsView) page.getChildren()[1];
        // With one document per page, only the highest qty, kale, appears at first.
        assertEquals(List.of(new Document("name", "kale").append("qty", 8)), view.getDocuments());
        ToolBar bar = (ToolBar) view.getChildren()[0];
        // More reads the next page from the same cursor
        bar.getItem(2).notifyListeners(SWT.Selection, new Event());
        // The page size stayed at 1 even though the preference was restored, since More adds
        // exactly one more document, apple.
        assertEquals(List.of(new Document("name", "kale").append("qty", 8), new Document("name", "apple").append("qty", 5)),
                view.getDocuments());
        // Refresh runs the statement again on a new cursor
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "fig").append("qty", 9));
        // fig, with qty 9, now sorts first; the fresh cursor shows only its first page of one
        // document.
        bar.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of(new Document("name", "fig").append("qty", 9)), view.getDocuments());
        // One document is shown out of the three that match (fig, kale and apple).
        assertEquals("1 of 3 document(s) from items", panel.status.getText());
    }

    @Test
    void editorMenuRunsTheStatementAndShowsItsCodeAndExplainFollows() {
        // Item 7 is Explain, which stays disabled until a statement has run.
        ToolItem explain = ((ToolBar) panel.getChildren()[0]).getItem(7);
        assertFalse(explain.getEnabled());
        Menu menu = panel.sqlTabItem.getMenu();
        panel.sqlTabItem.setText("SELECT name FROM items WHERE qty < 2");
        // Menu entry 0 runs the statement; pear is the only document with qty below 2.
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(List.of(new Document("name", "pear")), shownResults());
        // Running a statement enables Explain.
        assertTrue(explain.getEnabled());
        // Menu entry 1 opens the code panel.
        menu.getItem(1).notifyListeners(SWT.Selection, new Event());
        assertNotNull(panel.queryCodeTabItem);
    }

    @Test
    void queryCodeClosesAgainAndCtrlEnterRunsWithoutEditingTheText() {
        // Item 6 toggles the code panel. The second press removes it, sets the field back to null,
        // and leaves no tabs, since nothing has run yet.
        ToolItem queryCode = ((ToolBar) panel.getChildren()[0]).getItem(6);
        queryCode.notifyListeners(SWT.Selection, new Event());
        assertNotNull(panel.queryCodeTabItem);
        queryCode.notifyListeners(SWT.Selection, new Event());
        assertNull(panel.queryCodeTabItem);
        assertEquals(0, panel.tabFolder.getItemCount());
        panel.sqlTabItem.setText("SELECT name FROM items WHERE qty < 2");
        // The caret sits inside the only statement, within "FROM".
        panel.sqlTabItem.setCaretOffset(14);
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        enter.character = SWT.CR;
        // MOD1 is Ctrl on most platforms and Command on macOS. The text check afterwards shows
        // that handling the key does not add a line break.
        enter.stateMask = SWT.MOD1;
        panel.sqlTabItem.notifyListeners(SWT.KeyDown, enter);
        assertEquals("SELECT name FROM items WHERE qty < 2", panel.sqlTabItem.getText());
        assertEquals(List.of(new Document("name", "pear")), shownResults());
    }

    @Test
    void statementThatIsNotASelectIsRefused() {
        panel.sqlTabItem.setText("DELETE FROM items");
        panel.runQuery();
        assertEquals("line 1:0 DELETE statements are not supported", panel.status.getText());
        assertEquals(0, panel.tabFolder.getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    void queryFileAndSessionStateKeepTheText() throws Exception {
        panel.sqlTabItem.setText("SELECT * FROM items");
        // Written to a file in the temporary home, then read back into an empty editor.
        panel.saveQuery(home.resolve("q.sql"));
        panel.sqlTabItem.setText("");
        panel.openQuery(home.resolve("q.sql"));
        assertEquals("SELECT * FROM items", panel.sqlTabItem.getText());

        // The tab's values sit under "values" in the state map. A SqlTab rebuilt from them creates
        // a second panel in the same ImageLoader.
        Map<String, Object> saved = panel.getState().toMap();
        SqlTabPanel restored = new SqlTab((Map<String, Object>) saved.get("values")).createPanel(new ParamMap("parent", tabs));
        assertEquals("SELECT * FROM items", restored.sqlTabItem.getText());
        // The collection name comes back from the saved state as well as the text.
        assertEquals("items", restored.getCollectionName());
        // without the licence no saved SQL tab comes back at the next start
        List<Map<String, Object>> session = NavigationHandler.saveStates();
        // The session saved just now is loaded so that restore has something to act on.
        NavigationHandler.loadStates(session);
        try {
            SqlTabPanel.restore(tabs, null);
            // tabs holds the panel from open and the one restored from state, so a count of 2
            // shows that restore added none.
            assertEquals(2, tabs.getItemCount());
        } finally {
            // Reset to an empty session so later tests do not restore this one.
            NavigationHandler.loadStates(List.of());
        }
    }

    /** Runs the action and presses OK on the dialog it opens; false if none came within 10 seconds. */
    private boolean closesDialog(Runnable action) {
        Display display = shell.getDisplay();
        // Lambdas cannot assign local variables, so one-element arrays hold the flag and let the
        // Runnable schedule itself again.
        boolean[] closed = new boolean[1];
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell dialog : display.getShells()) {
                // Any visible shell other than the test's own shell is taken to be the dialog.
                if (dialog != shell && dialog.isVisible()) {
                    closed[0] = true;
                    dialog.close();
                    return;
                }
            }
            // Checks again every 50 ms until a dialog is found.
            display.timerExec(50, poll[0]);
        };
        // Armed before the action runs, so the timer can fire in any event loop on this thread,
        // including one a modal dialog runs inside action.run().
        display.timerExec(50, poll[0]);
        action.run();
        long end = System.currentTimeMillis() + 10_000;
        // Keeps handling events for up to 10 seconds in case the dialog opens after run() returns.
        // sleep waits for the next event or timer instead of spinning.
        while (!closed[0] && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return closed[0];
    }
}
