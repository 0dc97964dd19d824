package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

/**
 * Adding, renaming, clearing and dropping databases, collections, views, buckets and indexes from
 * the connection tree's menus, on the MongoDB stand-in, each read back from the server. Each
 * dialog the action opens is answered from the event loop, as a user would.
 */
class TreeNamespaceActionsTest {

    /**
     * Static because the window is opened once for the whole class; it replaces the user's home so
     * anything the application reads or writes there lands in a fresh directory.
     */
    @TempDir
    static Path home;
    /**
     * Restored in closeWindow so that code run later in the same JVM sees the real home again.
     */
    private static String savedHome;
    private static Display display;
    private static MongoStandIn standIn;
    private static Connection connection;
    private static AppWindow window;
    private static ConnectionTreeMenuBuilder tree;

    /** The dialogs still to answer: the values for its text fields, then the button to press. */
    private final Deque<String[]> answers = new ArrayDeque<>();
    /** The title and label texts of each dialog answered. */
    private final List<String> shown = new ArrayList<>();

    @BeforeAll
    static void openWindow() throws Exception {
        // The home property is switched before AppWindow is built, so whatever the window reads
        // from home at start comes from the empty temporary directory.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        display = Display.getDefault();
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        connection = ConnectionManager.getInstance().connect(info);
        window = new AppWindow(display);
        window.open();
        tree = window.getNavigator().getConnectionTree();
    }

    @AfterAll
    static void closeWindow() {
        // Closing the shell and running the window's loop lets its close handling run while the
        // connections and the display still exist.
        AppWindow.getShell().close();
        window.runEventLoop();
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        standIn.close();
        display.dispose();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void databaseIsAddedWithItsFirstCollectionAndDropped() {
        select("stand-in");
        // Add Database opens two dialogs in turn: the first answer names the database, the second
        // its first collection, which is why "sales" comes back holding only "orders".
        click("Add Database...", new String[] {"sales", "OK"}, new String[] {"orders", "OK"});
        assertEquals(List.of("orders"), names(db("sales")));

        select("stand-in", "sales");
        click("Drop Database", new String[] {"OK"});
        assertFalse(connection.getDatabaseNames().contains("sales"));
        // The confirmation's labels were recorded before OK was pressed, so its question appears
        // in lastShown; the message argument prints it on failure.
        assertTrue(lastShown().contains("Drop database \"sales\"?"), lastShown());
    }

    @Test
    void collectionIsAddedRenamedClearedAndDropped() {
        // Inserting a document creates the database and collection on the server; refreshAll makes
        // the tree read them, since select never refreshes.
        db("shop").getCollection("items").insertOne(new Document("name", "pen"));
        window.refreshAll();
        select("stand-in", "shop", "Collections");
        click("Add Collection...", new String[] {"orders", "OK"});
        assertEquals(List.of("items", "orders"), names(db("shop")));

        db("shop").getCollection("orders").insertMany(List.of(new Document("qty", 1), new Document("qty", 2)));
        // With the default _id index this gives the collection two indexes, which are counted
        // again after the clear.
        db("shop").getCollection("orders").createIndex(new Document("qty", 1));
        window.refreshAll();
        select("stand-in", "shop", "Collections", "orders");
        // Renaming must carry both documents over to the new name, as the count below checks.
        click("Rename Collection...", new String[] {"sales", "OK"});
        assertEquals(List.of("items", "sales"), names(db("shop")));
        assertEquals(2, db("shop").getCollection("sales").countDocuments());

        select("stand-in", "shop", "Collections", "sales");
        click("Clear Collection", new String[] {"OK"});
        assertEquals(0, db("shop").getCollection("sales").countDocuments());
        // Clearing removes documents only: both indexes, _id and the one on qty, are still listed.
        assertEquals(2, db("shop").getCollection("sales").listIndexes().into(new ArrayList<>()).size());

        select("stand-in", "shop", "Collections", "sales");
        click("Drop Collection", new String[] {"OK"});
        assertEquals(List.of("items"), names(db("shop")));
    }

    /**
     * Add View is behind the aggregation editor's licence, so the builder's action is called as
     * its items would call it.
     */
    @Test
    void viewIsAddedOnACollectionOrViewRenamedAndDropped() {
        db("crm").getCollection("customers").insertOne(new Document("name", "Ada").append("active", true));
        window.refreshAll();
        select("stand-in", "crm", "Views");
        // With the Views folder selected, two dialogs follow: the first names the collection the
        // view reads from, and the second names the view, as the viewOn check below shows.
        run(tree::addView, new String[] {"customers", "OK"}, new String[] {"active", "OK"});
        Document view = db("crm").listCollections().filter(new Document("name", "active")).first();
        assertEquals("view", view.getString("type"));
        assertEquals("customers", view.get("options", Document.class).getString("viewOn"));

        select("stand-in", "crm", "Views", "active");
        // Renaming keeps the view's definition, so the renamed view still reads from customers.
        click("Rename View...", new String[] {"current", "OK"});
        assertEquals(List.of("current", "customers"), names(db("crm")));
        Document renamed = db("crm").listCollections().filter(new Document("name", "current")).first();
        assertEquals("customers", renamed.get("options", Document.class).getString("viewOn"));

        select("stand-in", "crm", "Views", "current");
        // With a view selected, only one dialog is answered, the name, and the new view is built
        // on the selected view.
        run(tree::addView, new String[] {"recent", "OK"});
        assertEquals("current", db("crm").listCollections().filter(new Document("name", "recent")).first()
                .get("options", Document.class).getString("viewOn"));

        select("stand-in", "crm", "Views", "recent");
        click("Drop View", new String[] {"OK"});
        assertEquals(List.of("current", "customers"), names(db("crm")));
    }

    /** Bucket management is behind its licence: the actions its items reach are called directly. */
    @Test
    void bucketIsAddedAndDropped() {
        db("media").getCollection("notes").insertOne(new Document("text", "hi"));
        window.refreshAll();
        select("stand-in", "media", "GridFS Buckets");
        run(tree::addBucket, new String[] {"images", "OK"});
        // A bucket named images is stored as the two collections images.chunks and images.files;
        // names sorts them ahead of notes.
        assertEquals(List.of("images.chunks", "images.files", "notes"), names(db("media")));

        select("stand-in", "media", "GridFS Buckets", "images");
        // The drop goes through the window's action set, not the tree builder, and still asks one
        // confirmation.
        run(window.getActions()::dropBucket, new String[] {"OK"});
        assertEquals(List.of("notes"), names(db("media")));
    }

    @Test
    void indexIsAddedEditedHiddenAndDropped() {
        db("stock").getCollection("parts").insertOne(new Document("sku", "a1").append("bin", 4));
        window.refreshAll();
        select("stand-in", "stock", "Collections", "parts", "Indexes");
        // The Add Index dialog's three editable text fields take, in the order collect meets them,
        // the name, the key document and the options document.
        click("Add Index...", new String[] {"by_sku", "{sku: 1}", "{unique: true}", "OK"});
        Document added = index("by_sku");
        assertEquals(new Document("sku", 1), added.get("key"));
        assertEquals(true, added.get("unique"));

        select("stand-in", "stock", "Collections", "parts", "Indexes", "by_sku");
        // Editing replaces the index: the old name disappears and the new key holds both fields in
        // order.
        click("Edit Index", new String[] {"by_sku_bin", "{sku: 1, bin: -1}", "{}", "OK"});
        assertNull(index("by_sku"));
        assertEquals(new Document("sku", 1).append("bin", -1), index("by_sku_bin").get("key"));

        select("stand-in", "stock", "Collections", "parts", "Indexes", "by_sku_bin");
        // No answers are given because hiding opens no dialog; run still drains the events the
        // action leaves behind.
        click("Hide Index");
        assertEquals(true, index("by_sku_bin").get("hidden"));
        select("stand-in", "stock", "Collections", "parts", "Indexes", "by_sku_bin");
        click("Unhide Index");
        // Unhiding removes the hidden field altogether rather than setting it to false.
        assertNull(index("by_sku_bin").get("hidden"));

        select("stand-in", "stock", "Collections", "parts", "Indexes", "by_sku_bin");
        click("Drop Index", new String[] {"OK"});
        assertNull(index("by_sku_bin"));
    }

    @Test
    void failedDropShowsItsError() {
        // Works in stock2, so the stock.parts collection the index helper reads is left untouched.
        db("stock2").getCollection("parts").createIndex(new Document("sku", 1));
        window.refreshAll();
        select("stand-in", "stock2", "Collections", "parts", "Indexes", "sku_1");
        // The index is dropped on the server after the tree showed it, so the tree still offers it
        // and the action's own drop fails.
        db("stock2").getCollection("parts").dropIndex("sku_1");
        // Two dialogs are answered: the confirmation, then the error titled after the action, each
        // closed with OK.
        click("Drop Index", new String[] {"OK"}, new String[] {"OK"});
        assertTrue(lastShown().startsWith("Drop Index"), lastShown());
        assertTrue(lastShown().contains("index not found with name [sku_1]"), lastShown());
    }

    /**
     * A blank name is refused before anything is sent; a name the driver or server refuses shows
     * its error, and nothing is created.
     */
    @Test
    void emptyOrInvalidNameIsRefused() {
        db("hr").getCollection("staff").insertOne(new Document("name", "Bo"));
        window.refreshAll();
        select("stand-in", "hr", "Collections");
        // A name of only spaces counts as blank: one dialog opens and nothing is sent, so only
        // staff remains.
        click("Add Collection...", new String[] {"  ", "OK"});
        assertEquals(List.of("staff"), names(db("hr")));

        select("stand-in", "hr", "Collections", "staff");
        click("Rename Collection...", new String[] {"", "OK"});
        assertEquals(List.of("staff"), names(db("hr")));

        select("stand-in");
        // The name with a space gets through both dialogs but is refused when used; the third
        // answer closes the error carrying the driver's message.
        click("Add Database...", new String[] {"my db", "OK"}, new String[] {"first", "OK"}, new String[] {"OK"});
        assertTrue(lastShown().contains("databaseName does not contain ' '"), lastShown());
        assertFalse(connection.getDatabaseNames().contains("my db"));

        select("stand-in", "hr", "Collections", "staff", "Indexes");
        // After the refused OK, the next dialog found is read before Cancel is pressed, and its
        // labels must carry the complaint about an empty key document.
        click("Add Index...", new String[] {"", "{}", "", "OK"}, new String[] {"Cancel"});
        assertTrue(lastShown().contains("Give at least one key"), lastShown());
        // A JSON array as key is refused the same way; afterwards only the _id index exists.
        click("Add Index...", new String[] {"", "[{\"name\": 1}]", "", "OK"}, new String[] {"Cancel"});
        assertTrue(lastShown().contains("Not a JSON document"), lastShown());
        assertEquals(1, db("hr").getCollection("staff").listIndexes().into(new ArrayList<>()).size());
    }

    private String lastShown() {
        // Throws IndexOutOfBoundsException when no dialog has been answered yet.
        return shown.get(shown.size() - 1);
    }

    private static Document index(String name) {
        // Looks only in stock.parts, so it serves the index test alone; returns null when no index
        // has that name.
        return db("stock").getCollection("parts").listIndexes().into(new ArrayList<>()).stream()
                .filter(index -> name.equals(index.getString("name"))).findFirst().orElse(null);
    }

    private static MongoDatabase db(String name) {
        return connection.getDatabase(name);
    }

    private static List<String> names(MongoDatabase database) {
        // Sorted so the assertions do not depend on the order the server lists collections.
        return database.listCollectionNames().into(new ArrayList<>()).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Opens the path of labels in the tree and selects its last node. The tree is not refreshed
     * here: after an action, it shows what the action's own refresh read.
     */
    private static void select(String... path) {
        TreeItem[] items = tree.getTreeViewer().getTree().getItems();
        TreeItem found = null;
        for (String label : path) {
            found = null;
            for (TreeItem item : items) {
                // Labels may end in a count such as "Collections (2)"; the suffix is stripped so a
                // path can say "Collections". When two items match, the last one wins.
                if (item.getText().replaceAll(" \\(\\d+\\)$", "").equals(label)) {
                    found = item;
                }
            }
            assertNotNull(found, "no tree item " + label);
            // Expanding makes the viewer create the child items that the next label is looked up
            // among.
            tree.getTreeViewer().setExpandedState(found.getData(), true);
            items = found.getItems();
        }
        // The selection is set on the item's model element, its data, which is what the menu
        // builder reads.
        tree.getTreeViewer().setSelection(new StructuredSelection(found.getData()));
    }

    /**
     * Builds the selection's context menu, chooses the item with that label and answers the
     * dialogs it opens.
     */
    private void click(String label, String[]... dialogs) {
        // A fresh menu is used for each click; fillMenu builds it from the current selection, and
        // it is disposed in finally even when an assertion fails.
        Menu menu = new Menu(AppWindow.getShell());
        try {
            tree.fillMenu(menu);
            MenuItem chosen = null;
            List<String> labels = new ArrayList<>();
            for (MenuItem item : menu.getItems()) {
                // Mnemonic ampersands and any text after a tab are removed, so a label such as
                // "&Drop Index\tDel" compares as "Drop Index".
                labels.add(item.getText().replace("&", "").split("\t")[0]);
                if (labels.get(labels.size() - 1).equals(label)) {
                    chosen = item;
                }
            }
            assertNotNull(chosen, "no menu item " + label + " in " + labels);
            MenuItem item = chosen;
            // Firing Selection runs the item's listener as a click would, while run answers the
            // dialogs it opens.
            run(() -> item.notifyListeners(SWT.Selection, new Event()), dialogs);
        } finally {
            menu.dispose();
        }
    }

    /** Runs the action while the dialogs it opens are answered in turn. */
    private void run(Runnable action, String[]... dialogs) {
        // Answers are queued before the action runs, because a modal dialog keeps action.run from
        // returning until it closes.
        answers.addAll(List.of(dialogs));
        // The first answer is tried 50 ms later, from inside whichever event loop is running then,
        // the dialog's own loop included.
        display.timerExec(50, this::answerDialog);
        action.run();
        // Dialogs that open after the action has returned are waited for, for at most five
        // seconds.
        long end = System.currentTimeMillis() + 5_000;
        while (!answers.isEmpty() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Events still queued, such as a refresh, are then run so the assertions see their result.
        while (display.readAndDispatch()) {
            // runs what the action left for the event loop
        }
        // Any answer left over means a dialog never opened; the number left is reported.
        assertTrue(answers.isEmpty(), "dialogs not opened: " + answers.size());
    }

    private void answerDialog() {
        // A timer still pending after every answer was used does nothing.
        if (answers.isEmpty()) {
            return;
        }
        for (Shell shell : display.getShells()) {
            // The first visible shell other than the main window is taken as the dialog to answer.
            if (shell != AppWindow.getShell() && shell.isVisible() && !shell.isDisposed()) {
                // One answer is used per dialog: its last element is the button label and the ones
                // before it are field values. For example, {"by_sku", "{sku: 1}", "{unique:
                // true}", "OK"} fills three fields and presses OK, while {"OK"} fills none.
                String[] answer = answers.poll();
                List<Control> controls = new ArrayList<>();
                collect(shell, controls);
                StringBuilder texts = new StringBuilder(shell.getText());
                int field = 0;
                for (Control control : controls) {
                    if (control instanceof Label label) {
                        texts.append('\n').append(label.getText());
                    } else if (control instanceof Text text && field < answer.length - 1 && text.getEditable()) {
                        text.setText(answer[field++]);
                    }
                }
                // The title and labels are saved before the button is pressed, while the dialog
                // still shows them.
                shown.add(texts.toString());
                for (Control control : controls) {
                    if (control instanceof Button button && button.getText().replace("&", "").equals(answer[answer.length - 1])) {
                        button.notifyListeners(SWT.Selection, new Event());
                    }
                }
                // Only one dialog is answered per tick, so each button's effect runs before the
                // next answer.
                break;
            }
        }
        // While answers remain, the check repeats every 50 ms, covering both a dialog that has not
        // opened yet and the next one a pressed button opens.
        if (!answers.isEmpty()) {
            display.timerExec(50, this::answerDialog);
        }
    }

    private static void collect(Composite parent, List<Control> controls) {
        // Depth first, with each composite's children listed right after it; this order decides
        // which text field gets which value.
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite composite) {
                collect(composite, controls);
            }
        }
    }
}
