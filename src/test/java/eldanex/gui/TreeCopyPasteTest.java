package eldanex.gui;

import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static eldanex.gui.DialogPolls.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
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
import com.mongodb.client.model.IndexOptions;

import stubs.mongo.MongoStandIn;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTarget;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.GridFsBucket;
import t3.utils.tree.IndexEntry;
import t3.utils.tree.ServerNode;
import t3.utils.tree.View;

/**
 * Copy, cut and paste of databases, collections, views, GridFS buckets and indexes in the
 * connection tree, on two MongoDB stand-ins ("alpha", also open as "alpha-2", and "beta"), each
 * read back from the servers; the paste rules; copying names and exporting a URI. The copy items
 * are behind the COPY_CONNECTION_TREE_ITEMS licence gate, so the copy buffer is filled as the copy
 * items fill it, and the paste goes to the CopyService call the tree's paste makes.
 */
class TreeCopyPasteTest {

    /**
     * Static because BeforeAll is static; user.home points at this directory for the whole class
     * and is put back from savedHome at the end.
     */
    @TempDir
    static Path home;
    private static String savedHome;
    private static Display display;
    private static MongoStandIn alphaServer;
    private static MongoStandIn betaServer;
    private static Connection alpha;
    private static Connection beta;
    private static AppWindow window;
    /**
     * The connection tree of the one window; its selection and its copy buffer carry over from
     * test to test.
     */
    private static ConnectionTreeMenuBuilder tree;

    /**
     * Connections are registered with the ConnectionManager before the window opens. The second
     * connection to alphaServer is not kept in a field; tests reach it only through its tree label
     * alpha-2.
     */
    @BeforeAll
    static void openWindow() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        display = Display.getDefault();
        alphaServer = new MongoStandIn(0);
        betaServer = new MongoStandIn(0);
        alpha = connect(alphaServer, "alpha");
        connect(alphaServer, "alpha-2");
        beta = connect(betaServer, "beta");
        window = new AppWindow(display);
        window.open();
        tree = window.getNavigator().getConnectionTree();
    }

    @AfterAll
    static void closeWindow() {
        AppWindow.getShell().close();
        window.runEventLoop();
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        alphaServer.close();
        betaServer.close();
        display.dispose();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void collectionsArePastedOnAnotherServerWithTheirIndexesAndTheSourceStays() {
        // Three _id types (ObjectId, int, string) plus an array, a nested document holding a
        // double and a long, and a date. The final equality check therefore covers how each kind
        // of value survives the copy.
        List<Document> items = List.of(
                new Document("_id", new ObjectId()).append("name", "pen").append("tags", List.of("a", "b")),
                new Document("_id", 2).append("name", "cup").append("size", new Document("h", 9.5).append("w", 7L)),
                new Document("_id", "three").append("name", "ink").append("at", new Date(1_000_000L)));
        alpha.getDatabase("shop").getCollection("items").insertMany(items);
        // The unique index on name is looked for on the target later, to show that index options
        // travel with the collection.
        alpha.getDatabase("shop").getCollection("items").createIndex(new Document("name", 1), new IndexOptions().unique(true));
        alpha.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 3));
        // The target database needs a collection, both to exist and to show up as a node that
        // select can reach.
        beta.getDatabase("store").getCollection("keep").insertOne(new Document("x", 1));
        // Nodes are looked up by their tree labels, so the tree is refreshed after every seeding.
        window.refreshAll();

        CopyBuffer buffer = emptyBuffer();
        buffer.collections.add(node(CollectionNode.class, "alpha", "shop", "Collections", "items"));
        buffer.collections.add(node(CollectionNode.class, "alpha", "shop", "Collections", "orders"));
        // Both the Collections folder and the database node itself must accept a collection paste.
        select("beta", "store", "Collections");
        assertTrue(tree.getCollectionsSelectionState().canPaste);
        select("beta", "store");
        assertTrue(tree.getTableMenuState().canPaste);

        // The paste goes straight to the CopyService, so the checks above only prove the menu
        // would offer it; the target is the store database node under beta.
        window.getCopyService().paste(buffer.collections, null, node(ConnectionNode.class, "beta", "store"));
        // The copy is not assumed done when paste returns. The condition is polled until both
        // collections exist and hold the source counts: 3 for items and 1 for orders.
        waitFor(() -> names(beta.getDatabase("store")).containsAll(List.of("items", "orders"))
                && beta.getDatabase("store").getCollection("items").countDocuments() == 3
                && beta.getDatabase("store").getCollection("orders").countDocuments()
                        == alpha.getDatabase("shop").getCollection("orders").countDocuments());

        // Sorting by name gives one order on both sides (cup, ink, pen), so equal lists mean every
        // document came over with the same _id and values.
        assertEquals(sorted(alpha.getDatabase("shop")), sorted(beta.getDatabase("store")));
        assertEquals(1, beta.getDatabase("store").getCollection("orders").countDocuments());
        Document index = index(beta.getDatabase("store"), "items", "name_1");
        assertNotNull(index);
        assertTrue(index.getBoolean("unique", false));
        // The source keeps both collections and all 3 documents, which tells a copy apart from a
        // move.
        assertEquals(List.of("items", "orders"), names(alpha.getDatabase("shop")));
        assertEquals(3, alpha.getDatabase("shop").getCollection("items").countDocuments());
    }

    @Test
    void databasesArePastedOnAnotherServerWithTheirViewsOnlyThere() {
        alpha.getDatabase("lib").getCollection("books").insertMany(List.of(
                new Document("title", "Emma").append("year", 1815), new Document("title", "Ulysses").append("year", 1922)));
        List<Document> pipeline = List.of(new Document("$project", new Document("title", 1)));
        // The view is made with the create command, giving viewOn and pipeline; both options are
        // expected unchanged on the view in beta.
        alpha.getDatabase("lib").runCommand(new Document("create", "titles").append("viewOn", "books").append("pipeline", pipeline));
        window.refreshAll();

        CopyBuffer buffer = emptyBuffer();
        buffer.databases.add(node(ConnectionNode.class, "alpha", "lib"));
        buffer.wholeDatabases = true;
        // On alpha, the server the database came from, canPasteDatabases is false; on beta both it
        // and canPaste are true.
        select("alpha");
        assertFalse(tree.getDatabaseSelectionState().canPasteDatabases);
        select("beta");
        MenuState state = tree.getDatabaseSelectionState();
        assertTrue(state.canPasteDatabases);
        assertTrue(state.canPaste);

        window.getCopyService().paste(node(ServerNode.class, "beta"), buffer.databases);
        // Waits for the view and the 2 books to arrive; names leaves system collections out of the
        // list.
        waitFor(() -> names(beta.getDatabase("lib")).containsAll(List.of("books", "titles"))
                && beta.getDatabase("lib").getCollection("books").countDocuments() == 2);

        assertEquals(2, beta.getDatabase("lib").getCollection("books").countDocuments());
        Document view = beta.getDatabase("lib").listCollections().filter(new Document("name", "titles")).first();
        assertEquals("view", view.getString("type"));
        assertEquals("books", view.get("options", Document.class).getString("viewOn"));
        assertEquals(pipeline, view.get("options", Document.class).getList("pipeline", Document.class));
        // alpha.lib still lists both, so pasting a database leaves the source in place.
        assertEquals(List.of("books", "titles"), names(alpha.getDatabase("lib")));
    }

    @Test
    void databaseIsPastedIntoAnotherOfTheSameServerAsTheCopyOptionsSay() {
        alpha.getDatabase("src").getCollection("parts").insertMany(List.of(new Document("qty", 1), new Document("qty", 2)));
        alpha.getDatabase("src").getCollection("parts").createIndex(new Document("qty", 1));
        alpha.getDatabase("dst").getCollection("parts").insertOne(new Document("old", true));
        window.refreshAll();
        ConnectionNode source = node(ConnectionNode.class, "alpha", "src");
        ConnectionNode target = node(ConnectionNode.class, "alpha", "dst");

        // With default options the paste stops on the name clash and reports it in a dialog, which
        // answerError closes. dst still holding its 1 document shows nothing was written.
        String error = answerError("Paste Database", () -> window.getCopyService().paste(source, target, CopyOptions.defaults()));
        assertTrue(error.contains("src.parts: database dst already has a collection of that name"), error);
        assertEquals(1, alpha.getDatabase("dst").getCollection("parts").countDocuments());

        // With CopyOptions.of(true, false) the same paste goes through.
        window.getCopyService().paste(source, target, CopyOptions.of(true, false));
        waitFor(() -> alpha.getDatabase("dst").getCollection("parts").countDocuments() == 2);
        // dst.parts ends with 2 documents, not 3, so the old document is not kept beside the
        // copied ones. Only _id_ is on it, while src.parts keeps both _id_ and qty_1.
        assertEquals(List.of("_id_"), indexNames(alpha.getDatabase("dst"), "parts"));
        assertEquals(2, indexNames(alpha.getDatabase("src"), "parts").size());
    }

    @Test
    void collectionIsPastedThroughASecondConnectionToItsServerButNotIntoItsOwnDatabase() {
        alpha.getDatabase("hr").getCollection("staff").insertOne(new Document("name", "Ada"));
        alpha.getDatabase("archive").getCollection("old").insertOne(new Document("y", 1990));
        window.refreshAll();
        CopyBuffer buffer = emptyBuffer();
        buffer.collections.add(node(CollectionNode.class, "alpha", "hr", "Collections", "staff"));

        // alpha-2 is a second connection to alphaServer, so a paste through it lands on the same
        // server and can be read back through alpha.
        window.getCopyService().paste(buffer.collections, null, node(ConnectionNode.class, "alpha-2", "archive"));
        waitFor(() -> alpha.getDatabase("archive").getCollection("staff").countDocuments() == 1);
        assertEquals("Ada", alpha.getDatabase("archive").getCollection("staff").find().first().getString("name"));

        // Pasting the same collection into hr, the database it lives in, is refused even through
        // the other connection, and hr.staff keeps its 1 document.
        String error = answerError("Paste Collections",
                () -> window.getCopyService().paste(buffer.collections, null, node(ConnectionNode.class, "alpha-2", "hr")));
        assertTrue(error.contains("hr.staff: it cannot be pasted into its own database"), error);
        assertEquals(1, alpha.getDatabase("hr").getCollection("staff").countDocuments());
    }

    @Test
    void cutCollectionsAreMovedToTheServerAndLeaveTheBuffer() {
        alpha.getDatabase("crm").getCollection("leads").insertMany(List.of(new Document("n", 1), new Document("n", 2)));
        window.refreshAll();
        CopyBuffer buffer = emptyBuffer();
        buffer.collections.add(node(CollectionNode.class, "alpha", "crm", "Collections", "leads"));
        // On a server node, collections are refused while the buffer is a copy and accepted once
        // cut is set. The selection stays the same; only the buffer changes.
        select("beta");
        assertFalse(tree.getDatabaseSelectionState().canPaste);
        buffer.cut = true;
        assertTrue(tree.getDatabaseSelectionState().canPaste);

        // The cut collection is moved to beta, into a database named crm like its source, as the
        // count below reads it.
        window.getCopyService().paste(buffer.collections, node(ServerNode.class, "beta"));
        // Waits both for the source collection to be gone and for the buffer to be emptied, since
        // both are checked below.
        waitFor(() -> !names(alpha.getDatabase("crm")).contains("leads") && tree.getConnectionsModel().isEmpty());

        assertEquals(2, beta.getDatabase("crm").getCollection("leads").countDocuments());
        assertTrue(tree.getConnectionsModel().isEmpty());
        // A finished move resets the cut flag as well.
        assertFalse(tree.getConnectionsModel().cut);
    }

    @Test
    void gridFsBucketIsPastedIntoItsFolderOnly() {
        MongoDatabase media = alpha.getDatabase("media");
        media.getCollection("fs.files").insertOne(new Document("_id", 1).append("filename", "a.txt").append("length", 3));
        // The chunk's files_id matches the file's _id, 1, so the two collections form the one
        // bucket fs.
        media.getCollection("fs.chunks").insertOne(new Document("files_id", 1).append("n", 0).append("data", "abc".getBytes()));
        // pics needs a collection in order to show in the tree.
        beta.getDatabase("pics").getCollection("keep").insertOne(new Document("x", 1));
        window.refreshAll();
        CopyBuffer buffer = emptyBuffer();
        GridFsBucket bucket = node(GridFsBucket.class, "alpha", "media", "GridFS Buckets", "fs");
        buffer.buckets.add(bucket);
        // A bucket is refused on the Collections folder and accepted only on the GridFS Buckets
        // folder.
        select("beta", "pics", "Collections");
        assertFalse(tree.getCollectionsSelectionState().canPaste);
        select("beta", "pics", "GridFS Buckets");
        assertTrue(tree.getBucketsSelectionState().canPaste);

        // what the tree's paste of a bucket hands over: its files and chunks collections
        List<CollectionNode> parts = List.of(bucket.getDatabase().findCollection("fs.files"),
                bucket.getDatabase().findCollection("fs.chunks"));
        window.getCopyService().paste(parts, null, node(ConnectionNode.class, "beta", "pics"));
        // Waits for the chunk to arrive, then reads the file's entry.
        waitFor(() -> beta.getDatabase("pics").getCollection("fs.chunks").countDocuments() == 1);

        assertEquals("a.txt", beta.getDatabase("pics").getCollection("fs.files").find().first().getString("filename"));
        // After a refresh the copied collections show on beta as a bucket named fs.
        window.refreshAll();
        assertNotNull(node(GridFsBucket.class, "beta", "pics", "GridFS Buckets", "fs"));
    }

    @Test
    void indexesArePastedOnACollectionAndViewsOnlyIntoAViewsFolder() {
        // createIndex alone creates inv.stock with no documents; the unique sku index is the one
        // copied later.
        alpha.getDatabase("inv").getCollection("stock").createIndex(new Document("sku", 1), new IndexOptions().unique(true));
        beta.getDatabase("wh").getCollection("bins").insertOne(new Document("sku", "x"));
        // An empty pipeline gives a view of stock with no stages.
        alpha.getDatabase("inv").runCommand(new Document("create", "low").append("viewOn", "stock").append("pipeline", List.of()));
        window.refreshAll();

        CopyBuffer buffer = emptyBuffer();
        // An index is named by its connection, database, collection and index name.
        buffer.indexes.add(new IndexEntry(alpha, "inv", "stock", "sku_1"));
        CollectionNode bins = node(CollectionNode.class, "beta", "wh", "Collections", "bins");
        // The node call just before left bins selected, so this is the collection's own menu
        // state.
        assertTrue(tree.getCollectionMenuState().canPaste);
        select("beta", "wh", "Collections", "bins", "Indexes");
        // The Indexes folder has no getter of its own, so the filter model is asked directly with
        // the selection and the buffer.
        assertTrue(tree.getFilterModel().check(SelectionSet.of(tree.getSelectedData()), buffer).canPaste);
        select("beta", "wh");
        // The target names beta, wh and bins, with the collection types read from the bins node.
        window.getCopyService().paste(buffer.indexes, new CollectionTarget(beta, "wh", "bins", CollectionTypes.of(bins)));
        waitFor(() -> index(beta.getDatabase("wh"), "bins", "sku_1") != null);
        // unique is carried over along with the key.
        assertTrue(index(beta.getDatabase("wh"), "bins", "sku_1").getBoolean("unique", false));

        // A view alone in the buffer is refused on a collection and on the database node, and
        // accepted only on the Views folder.
        buffer = emptyBuffer();
        buffer.views.add(node(View.class, "alpha", "inv", "Views", "low"));
        select("beta", "wh", "Collections", "bins");
        assertFalse(tree.getCollectionMenuState().canPaste);
        select("beta", "wh");
        assertFalse(tree.getTableMenuState().canPaste);
        select("beta", "wh", "Views");
        assertTrue(tree.getViewsSelectionState().canPaste);
    }

    @Test
    void namesAreCopiedToTheClipboardAndTheServerUriIsExported() {
        alpha.getDatabase("notes").getCollection("a").insertOne(new Document());
        alpha.getDatabase("notes").getCollection("b").insertOne(new Document());
        window.refreshAll();
        select("alpha", "notes", "Collections", "a");
        TreeItem first = tree.getTreeViewer().getTree().getSelection()[0];
        select("alpha", "notes", "Collections", "b");
        // select keeps only one node, so both rows are put into the SWT tree's selection directly.
        tree.getTreeViewer().getTree().setSelection(new TreeItem[] {first, tree.getTreeViewer().getTree().getSelection()[0]});
        tree.copySelectedNames();
        // The names of a multiple selection are joined with the platform line separator.
        assertEquals("a" + System.lineSeparator() + "b", clipboard());
        select("alpha");
        // On a server node the name copied is the connection's own, alpha.
        tree.copySelectedNames();
        assertEquals("alpha", clipboard());

        // The menu is filled for the current selection, the alpha server, and the export item is
        // found by its text.
        Menu menu = new Menu(AppWindow.getShell());
        tree.fillMenu(menu);
        MenuItem exportItem = null;
        for (MenuItem item : menu.getItems()) {
            if (item.getText().equals("Export URI...")) {
                exportItem = item;
            }
        }
        assertNotNull(exportItem);
        // A one-element array, so the dialog callback can hand back the Text's value.
        String[] shownUri = new String[1];
        // Effectively final copy of exportItem for the lambda.
        MenuItem chosen = exportItem;
        // onDialog is given the title to wait for, what to do in that dialog, and the action that
        // opens it, here the item's Selection event.
        onDialog("Export URI", dialog -> {
            shownUri[0] = controls(dialog).stream().filter(Text.class::isInstance).map(c -> ((Text) c).getText())
                    .findFirst().orElse(null);
            press(dialog, "Copy to Clipboard");
            press(dialog, "Close");
        }, () -> chosen.notifyListeners(SWT.Selection, new Event()));
        menu.dispose();
        assertEquals(alphaServer.getUri(), shownUri[0]);
        assertEquals(alphaServer.getUri(), clipboard());
    }

    private static Connection connect(MongoStandIn server, String name) throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(server.getUri());
        info.setName(name);
        return ConnectionManager.getInstance().connect(info);
    }

    /**
     * Resets the tree's own buffer in place and returns it, so what a test adds is what the menu
     * states see. The buffer is shared by all tests through the static tree, so every earlier fill
     * and both the cut and wholeDatabases flags are reset; some lists are replaced, others
     * cleared.
     */
    private static CopyBuffer emptyBuffer() {
        CopyBuffer buffer = tree.getConnectionsModel();
        buffer.databases.clear();
        buffer.collections = new ArrayList<>();
        buffer.views = new ArrayList<>();
        buffer.buckets = new ArrayList<>();
        buffer.systemCollections.clear();
        buffer.indexes.clear();
        buffer.cut = false;
        buffer.wholeDatabases = false;
        return buffer;
    }

    /** Runs the paste and waits until it shows its error dialog; gives the dialog's text. */
    private static String answerError(String title, Runnable paste) {
        StringBuilder text = new StringBuilder();
        onDialog(title, dialog -> {
            controls(dialog).stream().filter(Label.class::isInstance).forEach(c -> text.append(((Label) c).getText()));
            press(dialog, "OK");
        }, paste);
        return text.toString();
    }

    /**
     * Each read opens its own Clipboard and disposes it in finally; the result is null when no
     * text is held.
     */
    private static String clipboard() {
        Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    /** Opens the path of labels in the tree, selects its last node and gives it. */
    private static <T> T node(Class<T> type, String... path) {
        // The cast fails with ClassCastException when the last node is of another type.
        return type.cast(select(path));
    }

    /**
     * Walks the path one level at a time, starting from the top items. A missing label fails the
     * test; when two items match, the last one wins.
     */
    private static Object select(String... path) {
        TreeItem[] items = tree.getTreeViewer().getTree().getItems();
        TreeItem found = null;
        for (String label : path) {
            found = null;
            for (TreeItem item : items) {
                // A trailing count is ignored, so "Collections (2)" matches the label
                // "Collections".
                if (item.getText().replaceAll(" \\(\\d+\\)$", "").equals(label)) {
                    found = item;
                }
            }
            assertNotNull(found, "no tree item " + label);
            // Expanding is what creates the children, so the next level's items exist.
            tree.getTreeViewer().setExpandedState(found.getData(), true);
            items = found.getItems();
        }
        // The viewer is given the node's data, so the selection is what the menu-state getters
        // read.
        tree.getTreeViewer().setSelection(new StructuredSelection(found.getData()));
        return found.getData();
    }

    /**
     * Sorted and without system. collections, so lists compare equal whatever order the server
     * gives them in.
     */
    private static List<String> names(MongoDatabase database) {
        return database.listCollectionNames().into(new ArrayList<>()).stream()
                .filter(name -> !name.startsWith("system.")).sorted().collect(Collectors.toList());
    }

    /**
     * Always reads the items collection, in name order.
     */
    private static List<Document> sorted(MongoDatabase database) {
        return database.getCollection("items").find().sort(new Document("name", 1)).into(new ArrayList<>());
    }

    /**
     * Returns null when no index has that name, which the waitFor conditions rely on.
     */
    private static Document index(MongoDatabase database, String collection, String name) {
        return database.getCollection(collection).listIndexes().into(new ArrayList<>()).stream()
                .filter(index -> name.equals(index.getString("name"))).findFirst().orElse(null);
    }

    /**
     * Names come in the order listIndexes returns them.
     */
    private static List<String> indexNames(MongoDatabase database, String collection) {
        return database.getCollection(collection).listIndexes().into(new ArrayList<>()).stream()
                .map(index -> index.getString("name")).collect(Collectors.toList());
    }
}
