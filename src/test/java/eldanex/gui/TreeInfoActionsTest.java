package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.ServerAddress;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.config.ConnectionConfig;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionGroup;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.RootNode;
import t3.utils.tree.ServerNode;
import t3.utils.tree.StatsNode;

/**
 * The tree's information actions on the MongoDB stand-in: aliases, notes, stars and labels, hiding
 * an item, the stats popup, collection and database statistics, and Server Info.
 */
class TreeInfoActionsTest {

    /**
     * A new directory for each test; closeWindow puts user.home back.
     */
    @TempDir
    Path home;
    private String savedHome;
    private Display display;
    private MongoStandIn standIn;
    private ConnectionInfo info;
    private Connection connection;
    private AppWindow window;
    private ConnectionTreeMenuBuilder tree;

    @BeforeEach
    void openWindowOnStandIn() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        display = Display.getDefault();
        standIn = new MongoStandIn(0);
        info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        connection = ConnectionManager.getInstance().connect(info);
        // The documents are written before the window opens, so the first tree already shows them.
        connection.getDatabase("shop").getCollection("items")
                .insertMany(List.of(new Document("name", "pen"), new Document("name", "cup")));
        openWindow();
    }

    /**
     * Also reused to stand for the next session. It waits until the manager lists a connection
     * before refreshing. The tree is expanded four levels deep because find and item only see
     * TreeItems that have been created.
     */
    private void openWindow() {
        window = new AppWindow(display);
        window.open();
        pumpUntil(() -> !ConnectionManager.getInstance().getConnections().isEmpty());
        window.refreshAll();
        tree = window.getNavigator().getConnectionTree();
        tree.getTreeViewer().expandToLevel(4);
    }

    /**
     * The test may have closed the shell already; the display and user.home are reset in finally
     * even when closing fails.
     */
    @AfterEach
    void closeWindow() {
        try {
            if (!AppWindow.getShell().isDisposed()) {
                AppWindow.getShell().close();
                window.runEventLoop();
            }
            ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
            standIn.close();
        } finally {
            display.dispose();
            System.setProperty("user.home", savedHome);
        }
    }

    @Test
    void aliasNoteStarAndLabelsShowInTheTreeAndComeBackInTheNextSession() {
        CollectionNode items = collection("items");
        select(items);
        // Behind the ITEM_ALIAS and ITEM_ANNOTATIONS gates: what editAlias and editNote do with
        // the dialog's answer.
        items.setAlias("Stock");
        items.setNote("counted weekly");
        tree.refreshAll(false);
        tree.toggleStarred(items);
        // The answer is queued before addLabels opens the dialog; its timer keeps looking until a
        // shell of that title is up. "hot, q3 ,, hot" comes back as [hot, q3]: parts are trimmed,
        // the empty one dropped and the repeat kept once.
        answerDialog("Labels", "hot, q3 ,, hot");
        tree.addLabels();

        // The alias takes the place of the name, and the labels follow in brackets.
        assertEquals("Stock [hot, q3]", item(items).getText());
        assertEquals(List.of(items), starred());

        // Ends the session: the window is closed and the connections are dropped.
        AppWindow.getShell().close();
        window.runEventLoop();
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        // What the next session shows comes from the saved session, not from what is kept now.
        items.clearAlias();
        items.clearNote();
        items.setLabels(List.of());
        items.setStarred(false);

        // The new window must bring back the alias, note, labels and star from what was saved.
        openWindow();
        CollectionNode again = collection("items");
        assertEquals("Stock", again.getAlias());
        assertEquals("counted weekly", again.getNote());
        assertEquals(List.of("hot", "q3"), again.getLabels());
        assertEquals(List.of(again), starred());

        // Toggling again unstars the node, both in the Starred list and on the node itself.
        select(again);
        tree.toggleStarred(again);
        assertTrue(starred().isEmpty());
        assertFalse(again.getStarred());
    }

    @Test
    void excludingAnItemTakesItOutOfItsGroupAndIncludingPutsItBack() {
        CollectionNode items = collection("items");
        select(items);
        // Starring first puts the item in a group under the root, so the exclusion can be seen to
        // empty it.
        tree.toggleStarred(items);

        // Menu texts are matched exactly as shown, mnemonic ampersand included.
        choose("E&xclude Item");
        assertTrue(items.isExcluded());
        assertTrue(root().getChildren().isEmpty());

        // Including the item again brings back the group and the star.
        choose("In&clude Item");
        assertFalse(items.isExcluded());
        assertEquals(1, root().getChildren().size());
        assertEquals(List.of(items), starred());
    }

    @Test
    void clickingACollectionOrDatabaseShowsItsStatisticsInAPopup() {
        // A second index besides _id_, so the popup counts 2 indexes and the index size is not 0
        // B.
        connection.getDatabase("shop").getCollection("items").createIndex(new Document("name", 1));
        CollectionNode items = collection("items");
        click(items);
        String text = popupText("Documents");
        assertTrue(text.contains("Documents: 2"), text);
        assertTrue(text.contains("Indexes: 2"), text);
        assertFalse(text.contains("Index Size: 0 B"), text);

        // The database popup counts shop's one collection and no views.
        click(items.getDatabase());
        text = popupText("Collections");
        assertTrue(text.contains("Collections: 1"), text);
        assertTrue(text.contains("Views: 0"), text);
        // Closing the popup sets the field back to null.
        tree.closeStatsPopup();
        assertNull(tree.statsPopup);
    }

    @Test
    void collectionStatisticsOfACollectionAndOfABucketOpenInATab() {
        // fs.files and fs.chunks in shop give the tree a bucket named fs; the viewer is refreshed
        // and expanded so that its node exists.
        connection.getDatabase("shop").getCollection("fs.files").insertOne(new Document("filename", "a.txt"));
        connection.getDatabase("shop").getCollection("fs.chunks").insertOne(new Document("n", 0));
        tree.getTreeViewer().refresh();
        tree.getTreeViewer().expandToLevel(4);

        select(collection("items"));
        // Only _id_ is indexed here, so nindexes reads 1.
        tree.openSelected();
        Map<String, String> figures = tabFigures();
        assertEquals("Statistics of shop.items", selectedTabTitle());
        assertEquals("2", figures.get("count"));
        assertEquals("1", figures.get("nindexes"));
        assertTrue(figures.containsKey("totalIndexSize"));

        select(find(GridFsBucket.class, "fs"));
        tree.openSelected();
        figures = tabFigures();
        // A bucket's figures are prefixed with the name of each of its two collections.
        assertEquals("1", figures.get("fs.files.count"));
        assertEquals("1", figures.get("fs.chunks.count"));

        // An excluded collection shows none.
        select(collection("items"));
        // disableItem excludes the collection, and the tab count is compared to show that no tab
        // was added.
        tree.disableItem();
        int tabs = window.getActiveTab().getItemCount();
        tree.openSelected();
        assertEquals(tabs, window.getActiveTab().getItemCount());
    }

    @Test
    void databaseStatisticsOpenInATab() {
        // An empty $match view, so views counts 1 while objects still counts the 2 items.
        connection.getDatabase("shop").createView("cheap", "items", List.of(new Document("$match", new Document())));
        tree.getTreeViewer().refresh();
        select(collection("items").getDatabase());
        tree.openDatabaseStatistics();
        Map<String, String> figures = tabFigures();
        assertEquals("Statistics of shop", selectedTabTitle());
        assertEquals("shop", figures.get("db"));
        assertEquals("2", figures.get("objects"));
        assertEquals("1", figures.get("views"));
        // The command's ok field is not shown as a figure.
        assertFalse(figures.containsKey("ok"));
    }

    @Test
    void serverStatusAndBuildInfoOpenForTheConnectionAndForOneOfItsServers() {
        select(find(ServerNode.class, "stand-in"));
        // Server Info is a cascade, and Server Status is an item inside it.
        choose("Server In&fo", "Server Stat&us");
        Map<String, String> figures = tabFigures();
        assertEquals("Server Status", selectedTabTitle());
        // At least the 2 inserts made in setup.
        assertTrue(Long.parseLong(figures.get("opcounters.insert")) >= 2, figures.toString());
        assertTrue(figures.containsKey("connections.current"));

        choose("Server In&fo", "Server &Build Info");
        assertEquals("Server Build Info", selectedTabTitle());
        assertEquals(connection.getServerVersion().getVersionString(), tabFigures().get("version"));

        ConnectionConfig server = connection.getServerConfigs().get(0);
        // When opened for a single server config, the title gains that server's display name.
        tree.openBuildInfo(server);
        assertEquals("Server Build Info of " + server.getDisplayName(), selectedTabTitle());
        assertEquals(connection.getServerVersion().getVersionString(), tabFigures().get("version"));

        // A server that does not answer shows why in the tab.
        ConnectionConfig gone;
        try (MongoStandIn stopped = new MongoStandIn(0)) {
            gone = new ConnectionConfig(new ServerAddress("127.0.0.1", stopped.getPort()));
        }
        tree.openServerStatus(gone);
        Table table = (Table) window.getActiveTab().getSelection().getControl();
        // The wait is 30 seconds here rather than 10, for the failed connection to be reported;
        // the first row reads Error and its value names the address.
        pumpUntil(() -> table.getItem(0).getText(0).equals("Error"), 30_000);
        assertTrue(table.getItem(0).getText(1).contains("127.0.0.1:" + gone.getPort()), table.getItem(0).getText(1));
    }

    @Test
    void serverStatusChartsDrawTheOperationsOfEachSecond() {
        select(find(ServerNode.class, "stand-in"));
        // Behind the SERVER_STATUS_CHARTS gate: what the charts item runs.
        tree.openServerStatusCharts();
        ServerStatusCharts charts = assertInstanceOf(ServerStatusCharts.class, window.getActiveTab().getSelection().getControl());
        // Waits for a first sample, then writes a document so that a later sample shows operations
        // above 0.
        pumpUntil(() -> !charts.samples.isEmpty());
        connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "ink"));
        pumpUntil(() -> charts.samples.stream().anyMatch(sample -> sample[0] > 0));
        assertTrue(charts.samples.getLast()[6] >= 1, "open connections");
    }

    private CollectionNode collection(String name) {
        return find(CollectionNode.class, name);
    }

    /**
     * Looks over every StatsNode behind an existing TreeItem, depth first. The first node of the
     * type and name wins, and finding none fails the test.
     */
    private <T extends StatsNode> T find(Class<T> type, String name) {
        List<StatsNode> nodes = new ArrayList<>();
        walk(tree.getTreeViewer().getTree().getItems(), nodes);
        return nodes.stream().filter(type::isInstance).map(type::cast).filter(n -> n.getName().equals(name))
                .findFirst().orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " " + name));
    }

    private static void walk(TreeItem[] items, List<StatsNode> nodes) {
        for (TreeItem item : items) {
            if (item.getData() instanceof StatsNode node) {
                nodes.add(node);
            }
            walk(item.getItems(), nodes);
        }
    }

    /**
     * reveal makes the viewer create the row; the item is then matched to the node by identity.
     */
    private TreeItem item(StatsNode node) {
        TreeViewer viewer = tree.getTreeViewer();
        viewer.reveal(node);
        List<TreeItem> found = new ArrayList<>();
        findItem(viewer.getTree().getItems(), node, found);
        return found.get(0);
    }

    private static void findItem(TreeItem[] items, StatsNode node, List<TreeItem> found) {
        for (TreeItem item : items) {
            if (item.getData() == node) {
                found.add(item);
            }
            findItem(item.getItems(), node, found);
        }
    }

    /**
     * Passing true reveals the node as well.
     */
    private void select(StatsNode node) {
        tree.getTreeViewer().setSelection(new StructuredSelection(node), true);
    }

    /** Chooses the item of the selection's context menu, through its cascades. */
    private void choose(String... path) {
        // The menu is filled for the current selection. Each step looks in the cascade of the item
        // before it, and the last item's Selection event is what runs the action.
        Menu menu = new Menu(tree.getTreeViewer().getTree());
        tree.fillMenu(menu);
        MenuItem chosen = null;
        for (String text : path) {
            chosen = Arrays.stream((chosen == null ? menu : chosen.getMenu()).getItems())
                    .filter(item -> text.equals(item.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no menu item " + text));
        }
        chosen.notifyListeners(SWT.Selection, new Event());
        menu.dispose();
    }

    /**
     * The first top-level item holds the root, whose children are the Starred groups.
     */
    private RootNode root() {
        return (RootNode) tree.getTreeViewer().getTree().getItem(0).getData();
    }

    /** The starred items, as the Starred node lists them. */
    private List<StatsNode> starred() {
        // Refreshed first so that the groups reflect the latest star changes.
        tree.getTreeViewer().refresh();
        List<StatsNode> items = new ArrayList<>();
        for (ConnectionGroup group : root().getChildren()) {
            items.addAll(group.getItems());
        }
        return items;
    }

    /**
     * Pumps events so the revealed row has its real bounds, then clicks with button 1, 2 pixels in
     * from the row's left edge at mid height.
     */
    private void click(StatsNode node) {
        TreeItem item = item(node);
        while (display.readAndDispatch()) {
            // lays the revealed rows out
        }
        Rectangle bounds = item.getBounds();
        Event event = new Event();
        event.widget = tree.getTreeViewer().getTree();
        event.display = display;
        event.button = 1;
        event.x = bounds.x + 2;
        event.y = bounds.y + bounds.height / 2;
        // The pointer is where the user clicks, so the tree's mouse moves keep the popup open.
        display.setCursorLocation(tree.getTreeViewer().getTree().toDisplay(event.x, event.y));
        while (display.readAndDispatch()) {
            // takes the pointer's move
        }
        tree.handleMouseClick(new MouseEvent(event));
    }

    /**
     * Reads the popup's text on every pump until it contains the expected word; the text counts as
     * empty while there is no popup.
     */
    private String popupText(String expected) {
        String[] text = {""};
        pumpUntil(() -> {
            text[0] = tree.statsPopup == null ? "" : findControl(tree.statsPopup.getShell(), StyledText.class).getText();
            return text[0].contains(expected);
        });
        return text[0];
    }

    /** Answers the next dialog of that title with the text, as the user would. */
    private void answerDialog(String title, String answer) {
        // Every 200 ms it looks for a shell of that title. Once found, its first Text gets the
        // answer and its default button is pressed, which ends the retries.
        display.timerExec(200, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText())) {
                        findControl(shell, Text.class).setText(answer);
                        shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(200, this);
            }
        });
    }

    private String selectedTabTitle() {
        return window.getActiveTab().getSelection().getText();
    }

    /** The names and values of the selected tab once they are read. */
    private Map<String, String> tabFigures() {
        // Waits for a first row that no longer reads "Reading...", then keys each row's first
        // column to its second. A row named Error fails the test; rows keep their order, and a
        // repeated name keeps its last value.
        Table table = (Table) window.getActiveTab().getSelection().getControl();
        pumpUntil(() -> table.getItemCount() > 0 && !table.getItem(0).getText(0).equals("Reading..."));
        Map<String, String> figures = new LinkedHashMap<>();
        for (TableItem row : table.getItems()) {
            figures.put(row.getText(0), row.getText(1));
        }
        assertFalse(figures.containsKey("Error"), figures.toString());
        return figures;
    }

    /**
     * Depth first, the first control of the type wins; returns null when there is none.
     */
    private static <T extends Control> T findControl(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite composite) {
                T found = findControl(composite, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pumpUntil(BooleanSupplier done) {
        pumpUntil(done, 10_000);
    }

    /**
     * When no event is waiting, an empty 20 ms timer is queued so that sleep wakes and the
     * condition is checked again even if nothing else happens. Running past the time fails with
     * "timed out".
     */
    private void pumpUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }
}
