/*
 * Opens the main window and a collection tab on a MongoStandIn server, then switches the tab's
 * DocsTableView among its table, tree and JSON views and compares what each one shows. Work
 * finished on other threads comes back through the Display, so waitFor and onConfirm keep
 * dispatching its events while they wait for the tab's status or a confirmation shell. user.home
 * points at a temporary folder for the whole class, and the test sets the static display before
 * any helper uses it.
 */
package t3.utils.docsview.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.ArrayNode;
import app.utils.document.DocumentBase;
import app.utils.document.DocumentNode;
import com.mongodb.client.MongoCollection;
import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.CopyTarget;

/**
 * The collection tab's tree and JSON views on the MongoDB stand-in, the tab opened below the
 * launcher's licence gate as CollectionViewTest does: the page shown in the table, the tree and
 * the JSON text is the same, the table's commands work on the tree's selection, and text pasted
 * that is no document is refused with a message.
 */
class DocsViewsTest {

    /**
     * Static, so that the BeforeAll method can read it before any test runs.
     */
    @TempDir
    static Path home;
    private static String savedHome;
    private static Display display;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        // Files the application keeps under the home folder then land in the temporary folder;
        // restoreHome puts the old value back.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    /**
     * Dispatches pending UI events until none are left, then checks the condition; after ten
     * seconds it gives up silently, so the asserts that follow must catch a timeout.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            while (display.readAndDispatch()) {
                // run what other threads handed back
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    @Test
    void aPageShowsTheSameInTheTableTheTreeAndTheJsonView() throws Exception {
        display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("stand-in");
            Connection connection = ConnectionManager.getInstance().connect(info);
            MongoCollection<Document> people = connection.getDatabase("shop").getCollection("people");
            for (int i = 1; i <= 4; i++) {
                // Each person mixes value kinds: ok alternates false and true, none is null,
                // address nests two documents deep, and tags holds a string and a document, so
                // every view must show nested and array values.
                people.insertOne(new Document("_id", i).append("name", "p" + i).append("ok", i % 2 == 0).append("none", null)
                        .append("address", new Document("city", "c" + i).append("geo", new Document("lat", i * 1.5)))
                        .append("tags", List.of("x" + i, new Document("y", i))));
            }
            AppWindow window = new AppWindow(display);
            window.open();
            CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "people", connection);
            waitFor(() -> !tab.isLoading() && !tab.getStatus().isEmpty());
            // The page shown holds the documents with _id 3 and 4; a status starting with
            // "Documents 3" means that page has loaded.
            tab.applyPaging(2, 2, false);
            waitFor(() -> !tab.isLoading() && tab.getStatus().startsWith("Documents 3"));
            DocsTableView table = tab.getTable();
            List<Document> page = table.getRows().stream().map(DocsRow::getDocument).collect(Collectors.toList());
            assertEquals(List.of(3, 4), page.stream().map(document -> document.get("_id")).collect(Collectors.toList()));

            table.getActions().enableTreeView();
            List<Document> inTree = new ArrayList<>();
            // Each top-level tree item holds a DocumentNode, and rebuilding it with valueOf must
            // give the same Document as the table row.
            for (TreeItem item : table.tree.getTree().getItems()) {
                inTree.add((Document) valueOf((DocumentNode) item.getData()));
            }
            assertEquals(page, inTree);

            // Item 1 is the document with _id 4, so the y inside its second tag equals 4.
            DocumentNode document = (DocumentNode) table.tree.getTree().getItem(1).getData();
            select(table, document.findByPath("tags.1.y"));
            // Selecting a node deep inside a document selects its whole row and counts as a single
            // value for the copy commands.
            assertEquals(List.of(table.getRows().get(1)), table.getSelectedRows());
            assertTrue(table.getSelectionState().isSingleValueSelected());
            table.getActions().copy(CopyTarget.FIELD_PATH);
            assertEquals("tags.1.y", clipboard());
            table.getActions().copy(CopyTarget.VALUE_AS_TEXT);
            assertEquals("4", clipboard());

            select(table, document.findByPath("address.city"));
            onConfirm("Remove Field", table.getActions()::removeField);
            // The confirmed removal reaches the collection, and the rebuilt tree shows address
            // with only geo left and still expanded.
            assertNull(people.find(new Document("_id", 4)).first().get("address", Document.class).get("city"));
            DocumentNode reread = (DocumentNode) table.tree.getTree().getItem(1).getData();
            assertNull(reread.findByPath("address.city"));
            assertEquals(1, reread.findByPath("address").getSize());
            assertTrue(table.tree.viewer.getExpandedState(reread.findByPath("address")));

            table.getActions().enableJsonView();
            page = table.getRows().stream().map(DocsRow::getDocument).collect(Collectors.toList());
            // The JSON text parses back to exactly the documents of the page.
            assertEquals(page, DocsViewActions.parseDocuments(table.json.getText().getText()));
            // Switching to JSON leaves no row selected, so no document can be viewed.
            assertTrue(table.getSelectedRows().isEmpty());
            assertFalse(table.getSelectionState().canViewDocument());
            table.selectAll();
            assertEquals(table.json.getText().getText(), table.json.getText().getSelectionText());
            assertEquals(0, table.getTable().getSelectionCount());

            String status = tab.getStatus();
            table.getActions().enableTableView();
            assertTrue(table.getTable().isVisible());
            assertFalse(table.tree.getTree().isVisible());
            assertEquals(page, table.getRows().stream().map(DocsRow::getDocument).collect(Collectors.toList()));
            // Going back to the table shows the same rows and leaves the tab's status unchanged.
            assertEquals(status, tab.getStatus());

            Clipboard clipboard = new Clipboard(display);
            // Plain text that is no document goes on the clipboard; after the confirmation, the
            // collection still holds four documents.
            clipboard.setContents(new Object[] {"not a document"}, new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
            onConfirm("Pasting the documents", table.getActions()::pasteDocuments);
            assertEquals(4, people.countDocuments());
            window.getActiveTab().getShell().close();
        }
    }

    /** The value a node was built from: documents and arrays from their children. */
    private static Object valueOf(DocumentNode node) {
        // Arrays become lists and documents become Documents with their children in tree order;
        // any other node gives its stored value.
        if (node instanceof ArrayNode) {
            return node.listChildren().stream().map(DocsViewsTest::valueOf).collect(Collectors.toList());
        }
        if (node instanceof DocumentBase) {
            Document document = new Document();
            node.listChildren().forEach(child -> document.append(child.getName(), valueOf(child)));
            return document;
        }
        return node.getValue();
    }

    private static void select(DocsTableView table, DocumentNode node) {
        // The true flag reveals the node in the tree as well as selecting it.
        table.tree.viewer.setSelection(new StructuredSelection(node), true);
    }

    private static String clipboard() {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /** Runs the action and presses OK in the confirmation of that title it opens, for 10 seconds at most. */
    private static void onConfirm(String title, Runnable action) {
        long end = System.currentTimeMillis() + 10_000;
        boolean[] answered = new boolean[1];
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                // Only a visible, undisposed shell with exactly that title counts, so a hidden or
                // closed dialog of the same name is passed over.
                if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
                    answered[0] = true;
                    press(shell, "OK");
                    return;
                }
            }
            if (System.currentTimeMillis() < end) {
                display.timerExec(50, poll[0]);
            }
        };
        // The poll is scheduled before the action because the action opens the confirmation
        // modally and returns only after it is answered.
        display.timerExec(50, poll[0]);
        action.run();
        assertTrue(answered[0], "no confirmation " + title);
    }

    private static void press(Composite parent, String label) {
        // Searches nested composites depth first and sends a Selection event to a button with that
        // label, as a click would.
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && label.equals(((Button) control).getText())) {
                ((Button) control).notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
                return;
            }
            if (control instanceof Composite) {
                press((Composite) control, label);
            }
        }
    }
}
