/*
 * Drives a collection tab from start to finish against a MongoStandIn database: the first load,
 * filter, sort, limit and projection, paging, a malformed filter, a view opened through
 * ViewOpenTask, and an edited value written back to the server. A second test builds a
 * DocsTableView directly to check the order of its columns. The tab queries off the UI thread, so
 * every step that changes the query is followed by waitFor. Settings on the tab carry over between
 * steps, which is why the edit step first resets the filter, projection, limit and paging.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.FieldType;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.ColumnOrderPolicy;
import t3.utils.docsview.FieldPath;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.tableview.DocsColumn;
import t3.utils.docsview.tableview.DocsRow;
import t3.utils.docsview.tableview.DocsTableView;

/**
 * The collection tab on the MongoDB stand-in. The launcher's licence gate refuses without a
 * licence, so the tab is opened the way the launcher opens it once the gate lets it through.
 */
class CollectionViewTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    /**
     * The inner loop drains every pending event before the condition is checked again. It never
     * sleeps, so it spins while the query thread is still working. At the 10-second deadline it
     * returns without failing and leaves the next assertion to report the timeout.
     */
    private static void waitFor(Display display, CollectionTab tab) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            while (display.readAndDispatch()) {
                // run what the query thread handed back
            }
        } while ((tab.isLoading() || tab.getStatus().isEmpty()) && System.currentTimeMillis() < end);
    }

    /**
     * Reads one field from every row in display order. A row whose document lacks the field gives
     * null, which is how the projection check sees that qty was dropped.
     */
    private static List<Object> column(CollectionTab tab, String field) {
        return tab.getTable().getRows().stream().map(row -> row.getDocument().get(field)).collect(Collectors.toList());
    }

    @Test
    void collectionOpensQueriesPagesAndSavesAnEditedValue() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("stand-in");
            Connection connection = ConnectionManager.getInstance().connect(info);
            // Five documents where _id is i, qty is i*10 and name is "item" + i, so qty runs from
            // 10 to 50.
            for (int i = 1; i <= 5; i++) {
                connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", i).append("qty", i * 10).append("name", "item" + i));
            }
            AppWindow window = new AppWindow(display);
            window.open();

            CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "items", connection);
            waitFor(display, tab);
            assertEquals(5, tab.getTable().getRows().size());
            assertTrue(tab.getStatus().contains("of 5"), tab.getStatus());
            // find looks the tab up by connection, database and collection; the second element of
            // the pair it returns must be the very tab created above.
            assertSame(tab, TabFactory.find(AppWindow.getShell(), CollectionTab.class,
                    new t3.utils.tree.CollectionTarget(connection, "shop", "items", null)).getSecond());

            // Traced: qty > 10 keeps items 2 to 5; sorting by qty descending gives 5, 4, 3, 2; the
            // limit of 3 keeps item5, item4 and item3; and the projection {name: 1} leaves qty
            // out.
            tab.setFilter("{qty: {$gt: 10}}");
            tab.setSort("{qty: -1}");
            tab.setLimit(3);
            tab.setProjection("{name: 1}");
            tab.refresh();
            waitFor(display, tab);
            assertEquals(List.of("item5", "item4", "item3"), column(tab, "name"));
            assertNull(tab.getTable().getRows().get(0).getDocument().get("qty"));

            // Paging over the three limited rows with these arguments leaves only the third row,
            // item3.
            tab.applyPaging(2, 2, false);
            waitFor(display, tab);
            assertEquals(List.of("item3"), column(tab, "name"));

            // The unterminated filter must not throw. The tab reports it in its status instead,
            // and because that status is not empty, waitFor returns.
            tab.setFilter("{qty: ");
            tab.refresh();
            waitFor(display, tab);
            assertTrue(tab.getStatus().startsWith("Invalid query:"), tab.getStatus());
            // The page-size parser is checked directly: "0" yields this message, and "25" parses
            // to a value.
            assertEquals("The page size must be a whole number of at least 1.", PageSizeParser.validatePageSize("0"));
            assertTrue(PageSizeParser.parsePageSize("25").isPresent());

            // The view "big" keeps qty >= 30, so over items it holds _id 3, 4 and 5 in that order.
            connection.getDatabase("shop").createView("big", "items", List.of(new Document("$match", new Document("qty", new Document("$gte", 30)))));
            ViewTab view = TaskRunner.run(new ViewOpenTask(window, window.getActiveCollection(), "shop",
                    connection.findIndex("shop", "big"), connection));
            waitFor(display, view);
            assertEquals(List.of(3, 4, 5), column(view, "_id"));
            // The view's table has no collection behind it, so getCollection returns null.
            assertNull(view.getTable().getCollection());

            // Resets to a single document, an empty projection, no limit (0) and a page size of
            // 50, so row 0 is _id 2 with qty 20.
            tab.setFilter("{_id: 2}");
            tab.setProjection("{}");
            tab.setLimit(0);
            tab.applyPaging(50, 0, false);
            waitFor(display, tab);
            DocsTableView table = tab.getTable();
            DocsRow row = table.getRows().get(0);
            // The int editor's control is a Composite whose first child is the Text. After
            // setValue(20), typing "21" there makes getValue return the typed number, and the
            // table's actions then save that number to the server.
            CellEditor editor = CellEditorFactory.createCellEditor(FieldType.NUMBER_INT, table.getTable());
            editor.setValue(20);
            ((Text) ((org.eclipse.swt.widgets.Composite) editor.getControl()).getChildren()[0]).setText("21");
            table.getActions().setValue(row, FieldPath.of("qty"), editor.getValue());
            assertEquals(21, connection.getDatabase("shop").getCollection("items").find(new Document("_id", 2)).first().get("qty"));
            editor.dispose();
            window.getActiveTab().getShell().close();
        }
    }

    @Test
    void columnsComeIdFirstThenInTheOrderThePolicySays() {
        Display display = Display.getDefault();
        org.eclipse.swt.widgets.Shell shell = new org.eclipse.swt.widgets.Shell(display);
        try {
            DocsTableView table = new DocsTableView(shell, 0);
            List<Document> documents = List.of(new Document("zeta", 1).append("_id", 1).append("alpha", 2),
                    new Document("_id", 2).append("mid", 3));
            table.setDocuments(documents);
            // _id always comes first. The other columns follow their first appearance across the
            // documents: zeta and alpha from the first document, then mid from the second.
            assertEquals(List.of("_id", "zeta", "alpha", "mid"), names(table));
            table.getColumns().getViewModel().setOrderPolicy(ColumnOrderPolicy.Alphabetical);
            // The new policy is applied only after refreshColumns, which reorders the columns
            // after _id alphabetically.
            table.refreshColumns();
            assertEquals(List.of("_id", "alpha", "mid", "zeta"), names(table));
        } finally {
            shell.dispose();
        }
    }

    private static List<String> names(DocsTableView table) {
        // Builds the column list from columnsFor over the current rows and turns each field's path
        // into a string.
        return table.getColumns().columnsFor(table.getRows()).stream().map(DocsColumn::getField)
                .map(field -> field.getPath().toString()).collect(Collectors.toList());
    }
}
