/*
 * Drives the application's windows end to end against a MongoStandIn server opened for each test.
 * seed connects through ConnectionManager and fills shop.orders with six documents and a unique
 * index on code. The tests open an AppWindow and reach the aggregation editor or a collection tab
 * through the same calls the GUI makes. They press buttons found by their text, then pump the SWT
 * event loop with waitFor until background work updates a status or a plan. Each test gets its own
 * user.home, set before it and restored after it, and closes the active tab's shell before the
 * server closes.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.aggregation.editor.AggregationEditor;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabType;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.plan.ui.ItemType;
import t3.utils.query.command.AggregateQuery;
import t3.utils.tree.ConnectionNode;

/**
 * The aggregation editor and the collection tab's Explain on the MongoDB stand-in. The editor's
 * licence gate refuses without a licence, so it is opened the way the gate's caller opens it once
 * the gate lets it through (with autoExecute), and driven through its own buttons.
 */
class AggregationEditorTest {

    /** A home of each test's own, so no test's window restores the session (and servers) of another. */
    @TempDir
    Path home;
    private String savedHome;

    @BeforeEach
    void useTemporaryHome() {
        // The old value is kept before the override so that restoreHome can put it back after each
        // test.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    private static void waitFor(Display display, BooleanSupplier done) {
        // Gives up after 10 seconds without failing; the caller's next assertion then reports
        // whatever state was reached.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event is waiting. The empty 20 ms timer wakes
            // sleep() so that done is tested again even if no other event arrives.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Depth-first search of the widget tree. It returns the first control of the given type whose
     * text matches, or the first control of that type when text is null. text must be null unless
     * the type is Button or a subclass of it, because the match casts the child to Button.
     */
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || ((Button) child).getText().equals(text))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(Composite parent, String label) {
        // Sends a Selection event straight to the button's listeners, as a click would; if no
        // button has that label, find returns null and this line throws a NullPointerException.
        find(parent, Button.class, label).notifyListeners(SWT.Selection, null);
    }

    private static Connection seed(MongoStandIn standIn) throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        Connection connection = ConnectionManager.getInstance().connect(info);
        MongoCollection<Document> orders = connection.getDatabase("shop").getCollection("orders");
        // Documents 1 to 6 get qty 10 to 60 and customers x, y, x, z, y, x, so x owns qty 10, 30
        // and 60, y owns 20 and 50, and z owns 40.
        List<String> customers = List.of("x", "y", "x", "z", "y", "x");
        for (int i = 1; i <= 6; i++) {
            orders.insertOne(new Document("_id", i).append("cust", customers.get(i - 1)).append("qty", i * 10).append("code", "c" + i));
        }
        // The unique index on code gives the find test an index to scan.
        orders.createIndex(new Document("code", 1), new IndexOptions().unique(true));
        return connection;
    }

    @Test
    void pipelineBuiltInTheEditorRunsCountsAndExplains() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            Connection connection = seed(standIn);
            AppWindow window = new AppWindow(display);
            window.open();
            // The editor runs its empty pipeline at once, so the status reports all six documents
            // before any stage is added.
            AggregationEditor editor = TaskRunner.showAggregationEditor(
                    new ViewContext(window, window.getActiveTab(), "shop", "orders", connection, true));
            waitFor(display, () -> editor.getStatus().startsWith("Documents"));
            assertEquals("Documents 1 to 6 of 6", editor.getStatus());

            Text stage = find(editor, Text.class, null);
            // Stages are added in this order; the Up step below then moves $group ahead of $sort.
            for (String json : List.of("{$match: {qty: {$gte: 20}}}", "{$sort: {total: -1}}",
                    "{$group: {_id: '$cust', total: {$sum: '$qty'}}}")) {
                stage.setText(json);
                press(editor, "Add Stage");
            }
            // The unfinished JSON is refused with a status message and is not added, so the list
            // still holds three stages.
            stage.setText("{$limit: ");
            press(editor, "Add Stage");
            assertTrue(editor.getStatus().startsWith("Not valid JSON: "), editor.getStatus());
            org.eclipse.swt.widgets.List pipeline = find(editor, org.eclipse.swt.widgets.List.class, null);
            // Index 2 is $group, and Up swaps it with $sort at index 1.
            pipeline.select(2);
            press(editor, "Up");
            assertArrayEquals(new String[] { "{\"$match\": {\"qty\": {\"$gte\": 20}}}",
                    "{\"$group\": {\"_id\": \"$cust\", \"total\": {\"$sum\": \"$qty\"}}}", "{\"$sort\": {\"total\": -1}}" },
                    pipeline.getItems());

            press(editor, "Run");
            waitFor(display, () -> editor.getStatus().startsWith("Documents"));
            // $match keeps qty of 20 and up, dropping document 1. That leaves x with 30+60=90, y
            // with 20+50=70 and z with 40, and sorting by total descending gives x, y, z.
            assertEquals(List.of("x:90", "y:70", "z:40"), editor.getResults().getRows().stream()
                    .map(row -> row.getDocument().get("_id") + ":" + row.getDocument().get("total")).collect(Collectors.toList()));
            press(editor, "Count");
            waitFor(display, () -> editor.getStatus().startsWith("Count"));
            // Count counts the pipeline's output, which is three groups.
            assertEquals("Count: 3", editor.getStatus());

            stage.setText("{$fill: {output: {qty: {value: 0}}}}");
            press(editor, "Add Stage");
            press(editor, "Run");
            // The status is checked right after Run with no wait, so the $fill stage is refused
            // before any query runs.
            assertEquals("This query can only be executed on MongoDB server version 5.3.0 or later.", editor.getStatus());
            // Index 3 is the $fill stage just added; removing it leaves the three working stages
            // for Explain.
            pipeline.select(3);
            press(editor, "Remove Stage");

            press(editor, "Explain");
            waitFor(display, () -> !editor.getPlan().getPlanText().isEmpty());
            String plan = editor.getPlan().getPlanText();
            // The plan text puts each stage two spaces deeper than the stage that reads its
            // output: $sort, then $group, then the collection scan.
            assertTrue(plan.startsWith("$sort\n") && plan.contains("\n  $group\n") && plan.contains("\n    COLLSCAN\n"), plan);
            press(editor.getPlan(), "Execution Stats");
            waitFor(display, () -> editor.getPlan().getPlanText().contains("returned"));
            plan = editor.getPlan().getPlanText();
            // With execution stats, the scan examines all 6 documents and returns the 5 with qty
            // of 20 or more, and $sort returns the 3 groups.
            assertTrue(plan.contains("Collection scan of shop.orders, 6 documents examined, est. ")
                    && plan.contains("\n        returned: 5, docs examined: 6\n") && plan.contains("$sort: {\"total\": -1}\n    returned: 3\n"), plan);
            window.getActiveTab().getShell().close();
        }
    }

    @Test
    void explainOfAFindOnAnIndexedFieldShowsTheIndexScan() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            Connection connection = seed(standIn);
            AppWindow window = new AppWindow(display);
            window.open();
            CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "orders", connection);
            tab.setFilter("{code: 'c3'}");
            press(tab, "Explain");
            // The Explain result opens as the window's selected tab, so its control is read from
            // there.
            ItemType explain = (ItemType) window.getActiveTab().getSelection().getControl();
            waitFor(display, () -> !explain.getPlanText().isEmpty());
            String plan = explain.getPlanText();
            // An equality filter on the uniquely indexed code field is planned as an index scan on
            // code_1 under FETCH and LIMIT. Without execution stats, each stage says so.
            assertTrue(plan.startsWith("LIMIT (No execution statistics)\n") && plan.contains("\n  FETCH (No execution statistics)\n")
                    && plan.contains("\n    IXSCAN (No execution statistics)\n        Index scan of shop.orders.code_1, forward\n"), plan);

            // the projection is explained with the query
            tab.setProjection("{code: 1}");
            press(tab, "Explain");
            ItemType projected = (ItemType) window.getActiveTab().getSelection().getControl();
            waitFor(display, () -> !projected.getPlanText().isEmpty());
            // With a projection, the plan gains a PROJECTION_DEFAULT stage at its top.
            assertTrue(projected.getPlanText().startsWith("PROJECTION_DEFAULT"), projected.getPlanText());
            window.getActiveTab().getShell().close();
        }
    }

    /** The action opens the editor titled with the view, with its stages, on the collection it reads. */
    private static void assertOpensTheViewsPipeline(AppWindow window, Runnable open) {
        // The selected tab after open is taken as the editor. Its first child label carries the
        // view's name, while getCollectionName gives the source collection.
        open.run();
        AggregationEditor editor = (AggregationEditor) window.getActiveTab().getSelection().getControl();
        assertEquals("items", editor.getCollectionName());
        assertEquals("cheapItems", ((Label) editor.getChildren()[0]).getText());
        assertArrayEquals(new String[] { "{\"$match\": {\"price\": {\"$lt\": 50}}}", "{\"$sort\": {\"price\": 1}}" },
                find(editor, org.eclipse.swt.widgets.List.class, null).getItems());
        press(editor, "Run");
        DialogPolls.waitFor(() -> editor.getStatus().startsWith("Documents"));
        // price < 50 keeps chair (45) and lamp (20), and sorting by price ascending puts lamp
        // first.
        assertEquals(List.of("lamp", "chair"), editor.getResults().getRows().stream()
                .map(row -> row.getDocument().get("name")).collect(Collectors.toList()));
    }

    /**
     * Edit View and the view tab's menu item are behind the editor's licence (neither item is made
     * without it): the tree's action and the item's listener are called as the items would call them.
     */
    @Test
    void editViewAndTheViewTabMenuOpenTheViewsPipelineOnItsSourceCollection() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            Connection connection = seed(standIn);
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(new Document("name", "chair").append("price", 45),
                    new Document("name", "desk").append("price", 120), new Document("name", "lamp").append("price", 20)));
            connection.getDatabase("shop").createView("cheapItems", "items", List.of(
                    new Document("$match", new Document("price", new Document("$lt", 50))), new Document("$sort", new Document("price", 1))));
            AppWindow window = new AppWindow(Display.getDefault());
            window.open();
            ConnectionTreeMenuBuilder tree = window.getNavigator().getConnectionTree();
            ConnectionNode shop = tree.findConnectionNode(connection, "shop");
            // The database node is expanded one level and the view's item selected, as a user
            // would do before opening the tree's menu.
            tree.getTreeViewer().expandToLevel(shop, 1);
            tree.getTreeViewer().setSelection(new StructuredSelection(shop.getViews().getItems().get(0)), true);
            Menu menu = new Menu(AppWindow.getShell());
            tree.fillMenu(menu);
            // The menu text is compared with its mnemonic ampersand, as SWT keeps it in MenuItem
            // text.
            assertFalse(List.of(menu.getItems()).stream().map(MenuItem::getText).anyMatch("&Edit View"::equals));
            menu.dispose();
            assertOpensTheViewsPipeline(window, tree::editView);

            ViewTab tab = TaskRunner.run(new ViewOpenTask(window, window.getActiveCollection(), "shop",
                    connection.findIndex("shop", "cheapItems"), connection));
            // a right-click on the tab's title shows the tab's menu, which names the view for its item
            Event request = new Event();
            Rectangle title = window.getActiveTab().getSelection().getBounds();
            // The title's bounds are in the tab folder's coordinates, but MenuDetect takes display
            // coordinates, hence toDisplay; the 5-pixel offset puts the point inside the title.
            Point at = window.getActiveTab().toDisplay(title.x + 5, title.y + 5);
            request.x = at.x;
            request.y = at.y;
            window.getActiveTab().notifyListeners(SWT.MenuDetect, request);
            // The test waits until the tab's menu has set currentView before going on.
            DialogPolls.waitFor(() -> tab.tabMenu.currentView != null);
            // The menu shows with no items at all, so the item's selection listener is called
            // directly instead.
            assertEquals(0, tab.getMenu().getItemCount());
            assertOpensTheViewsPipeline(window, () -> new AggregationSelectionListener(tab.tabMenu).widgetSelected(null));

            // the tab of a view whose connection the tree does not show: its menu shows, with no view
            Connection unlisted = new Connection(connection.getConnectionInfo());
            unlisted.connect();
            ViewTab other = TaskRunner.run(new ViewOpenTask(window, window.getActiveCollection(), "shop",
                    unlisted.findIndex("shop", "cheapItems"), unlisted));
            // Show is sent straight to the tab's menu, and currentView is checked right after it,
            // with no wait.
            other.getMenu().notifyListeners(SWT.Show, new Event());
            assertNull(other.tabMenu.currentView);
            window.getActiveTab().getShell().close();
            unlisted.close();
        }
    }

    /** Query Code's Open in Aggregation Editor (in the SQL tab, behind its licence) loads the query's stages. */
    @Test
    void queryCodeOpensItsPipelineInTheEditor() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            Connection connection = seed(standIn);
            AppWindow window = new AppWindow(Display.getDefault());
            window.open();
            AggregateQuery query = AggregateQuery.create("shop", "orders");
            query.setConnection(connection);
            query.getPipeline().add(new Document("$match", new Document("cust", "x")));
            // Built on the application's shell with TabType.SQL_TAB, the tab type whose widget
            // offers this action.
            QueryCodeWidget widget = new QueryCodeWidget(AppWindow.getShell(), SWT.NONE, TabType.SQL_TAB);
            widget.setSource(query);
            // Opens the editor as the window's selected tab, with orders as its collection and the
            // query's one $match stage as its pipeline.
            widget.openInAggregationEditor();
            AggregationEditor editor = (AggregationEditor) window.getActiveTab().getSelection().getControl();
            assertEquals("orders", editor.getCollectionName());
            assertArrayEquals(new String[] { "{\"$match\": {\"cust\": \"x\"}}" },
                    find(editor, org.eclipse.swt.widgets.List.class, null).getItems());
            window.getActiveTab().getShell().close();
        }
    }
}
