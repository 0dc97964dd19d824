/*
 * Tests the main window's connection tree and the commands around it against MongoStandIn servers,
 * with user.home pointed at a temporary folder. The tests cover the server, database and
 * collection levels; the menu flags for one collection, two collections and collections on two
 * servers; saving open servers at exit and connecting them again in the next window; a refresh
 * that meets a disconnect; Features actions refused without a licence; and which passwords are
 * kept or asked for. ConnectionManager is one instance for the whole JVM, so each test disconnects
 * what it opened. The second test shows that a server left open at exit comes back in the next
 * window.
 */
package eldanex.gui;

import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static eldanex.gui.DialogPolls.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.sharing.ui.ExportFeature;
import stubs.mongo.MongoStandIn;
import t3.utils.Selections.CollectionStatistics;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionOpenSource;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ServerNode;

/** The tree in the main window, on the MongoDB stand-in; ~/.eldanex points at a temporary folder. */
class ConnectionTreeTest {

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

    @Test
    void treeShowsTheServersDatabasesAndCollectionsWithTheirMenuStates() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("stand-in");
            Connection connection = ConnectionManager.getInstance().connect(info);
            // Each insert creates its database and collection on the server, so the tree shows two
            // databases and three collections.
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen"));
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("qty", 3));
            connection.getDatabase("crm").getCollection("customers").insertOne(new Document("name", "Ada"));

            AppWindow window = new AppWindow(display);
            window.open();
            // refreshAll reads the servers into the tree, and expandToLevel(4) creates the
            // database and collection items that walk visits.
            window.refreshAll();
            ConnectionTreeMenuBuilder tree = window.getNavigator().getConnectionTree();
            TreeViewer viewer = tree.getTreeViewer();
            viewer.expandToLevel(4);

            List<String> labels = new ArrayList<>();
            List<CollectionNode> collections = new ArrayList<>();
            walk(viewer.getTree().getItems(), labels, collections);
            assertTrue(labels.contains("stand-in"));
            assertTrue(labels.contains("shop") && labels.contains("crm"));
            assertTrue(labels.contains("items") && labels.contains("orders") && labels.contains("customers"));

            CollectionNode items = collections.stream().filter(c -> c.getName().equals("items")).findFirst().orElseThrow();
            CollectionNode orders = collections.stream().filter(c -> c.getName().equals("orders")).findFirst().orElseThrow();
            viewer.setSelection(new StructuredSelection(items));
            // A single collection: the menu marks it as single and offers Rename.
            MenuState one = tree.getMenuState();
            assertTrue(one.singleSelected);
            assertTrue(one.showRename);
            assertFalse(one.multipleSelected);

            viewer.setSelection(new StructuredSelection(List.of(items, orders)));
            // Two collections on the same connection: multiple is set, Rename is hidden and Copy
            // is still offered.
            MenuState two = tree.getMenuState();
            assertTrue(two.multipleSelected);
            assertFalse(two.showRename);
            assertTrue(two.showCopy);

            try (MongoStandIn other = new MongoStandIn(0)) {
                ConnectionInfo otherInfo = new ConnectionInfo();
                otherInfo.setUri(other.getUri());
                otherInfo.setName("other");
                Connection otherConnection = ConnectionManager.getInstance().connect(otherInfo);
                otherConnection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "cup"));
                window.refreshAll();
                viewer.expandToLevel(4);
                List<CollectionNode> all = new ArrayList<>();
                walk(viewer.getTree().getItems(), new ArrayList<>(), all);
                // Two collections named items now exist; the one on a different connection is
                // picked by comparing connections.
                CollectionNode otherItems = all.stream()
                        .filter(c -> c.getName().equals("items") && !c.getConnection().equals(connection))
                        .findFirst().orElseThrow();
                viewer.setSelection(new StructuredSelection(List.of(items, otherItems)));
                // A selection spanning two servers hides Open and Export but still offers Copy.
                MenuState across = tree.getMenuState();
                assertFalse(across.showOpen);
                assertFalse(across.showExport);
                assertTrue(across.showCopy);
                // disconnected before its server stops: a refresh's ping that finds an open
                // connection's server gone reports it in a dialog
                ConnectionManager.getInstance().disconnect(otherConnection);
            }

            ConnectionManager.getInstance().disconnect(connection);
            while (display.readAndDispatch()) {
                // runs the tree's refresh after the disconnect
            }
            List<String> after = new ArrayList<>();
            walk(viewer.getTree().getItems(), after, new ArrayList<>());
            // The server's label disappears once the refresh that follows the disconnect has run.
            assertFalse(after.contains("stand-in"));

            // Closes the window and runs its loop to the end, then disconnects anything left so
            // that later tests start with no connection.
            AppWindow.getShell().close();
            window.runEventLoop();
            ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        } finally {
            display.dispose();
        }
    }

    @Test
    void openServersAreSavedAtExitAndConnectedAgainAtStart() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("saved");
            // Only the ConnectionInfo is kept; its id is what the restored connection must carry.
            ConnectionManager.getInstance().connect(info).getDatabase("shop")
                    .getCollection("items").insertOne(new Document("name", "pen"));

            AppWindow first = new AppWindow(display);
            first.open();
            first.refreshAll();
            // The connection is still open when the window closes, which is the state saved for
            // the next start.
            AppWindow.getShell().close();
            first.runEventLoop();
            // Emptying ConnectionManager makes sure that a connection in the second window can
            // only come from the saved state.
            ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
            assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());

            AppWindow second = new AppWindow(display);
            second.open();
            while (display.readAndDispatch()) {
                // runs the deferred restore of the tree
            }
            List<String> labels = new ArrayList<>();
            walk(second.getNavigator().getConnectionTree().getTreeViewer().getTree().getItems(), labels, new ArrayList<>());
            assertTrue(labels.contains("saved"));
            // The same id shows that the restored connection is the saved ConnectionInfo, not a
            // new one with the same URI.
            assertEquals(info.getId(), ConnectionManager.getInstance().getConnections().get(0).getInfo().getId());
            AppWindow.getShell().close();
            second.runEventLoop();
            ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        } finally {
            display.dispose();
        }
    }

    @Test
    void aServerDisconnectedDuringARefreshIsNotReportedAndNoDialogIsLeftOpen() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("leaving");
            Connection connection = ConnectionManager.getInstance().connect(info);
            AppWindow window = new AppWindow(display);
            window.open();
            List<List<Connection>> reported = new ArrayList<>();
            // Records every list of unreachable connections handed to the callback, then continues
            // with the default handling.
            RefreshCallback callback = new RefreshCallback() {
                @Override
                public void refreshed(List<Connection> unreachable) {
                    reported.add(unreachable);
                    super.refreshed(unreachable);
                }
            };
            // the refresh's ping waits on the connection's lock, so the disconnect comes first
            synchronized (connection) {
                window.getConnectionRefresher().refreshAll(callback);
                ConnectionManager.getInstance().disconnect(connection);
            }
            // Every 100 ms closes and counts every shell other than the main one, so a dialog
            // cannot block the wait. The timer re-arms itself, and timerExec(-1, ...) below
            // cancels it.
            int[] dialogs = new int[1];
            Runnable[] closer = new Runnable[1];
            closer[0] = () -> {
                Arrays.stream(display.getShells()).filter(s -> s != AppWindow.getShell() && !s.isDisposed())
                        .forEach(s -> {
                            dialogs[0]++;
                            s.close();
                        });
                display.timerExec(100, closer[0]);
            };
            display.timerExec(100, closer[0]);
            // Waits up to 20 seconds for the callback. display.sleep blocks only when no event is
            // pending, and the timer wakes it.
            long end = System.currentTimeMillis() + 20_000;
            while (reported.isEmpty() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            display.timerExec(-1, closer[0]);
            // Exactly one callback with an empty list: the server disconnected mid-refresh is not
            // reported as unreachable, and no dialog appeared.
            assertEquals(List.of(List.of()), reported);
            assertEquals(0, dialogs[0]);

            AppWindow.getShell().close();
            window.runEventLoop();
        } finally {
            display.dispose();
        }
    }

    @Test
    void featuresDialogRefusesCompareAndTheSqlMigrationWithNoLicenceAndOpensNothing() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("free");
            Connection connection = ConnectionManager.getInstance().connect(info);
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("name", "pen"));
            AppWindow window = new AppWindow(display);
            window.open();
            window.refreshAll();
            TreeViewer viewer = window.getNavigator().getConnectionTree().getTreeViewer();
            viewer.expandToLevel(4);
            List<CollectionNode> collections = new ArrayList<>();
            walk(viewer.getTree().getItems(), new ArrayList<>(), collections);
            // collections.get(0) is the only collection, shop.items.
            viewer.setSelection(new StructuredSelection(collections.get(0)));

            // what Tools > Features... does with the choice, on shop.items selected in the tree
            Map<ExportFeature, String> refusals = Map.of(ExportFeature.DCS, "Compare and sync needs a licence",
                    ExportFeature.MIGRATION_FROM_SQL, "Sql migration needs a licence");
            refusals.forEach((feature, message) -> {
                StringBuilder told = new StringBuilder();
                // opened starts as true, so if executeAction never ran, assertFalse fails instead
                // of passing.
                boolean[] opened = {true};
                onDialog("Eldanex", dialog -> {
                    // Gathers the text of every Label in the message box before OK closes it; the
                    // refusal message is checked against this text.
                    controls(dialog).forEach(c -> told.append(c instanceof Label l ? l.getText() : ""));
                    press(dialog, "OK");
                }, () -> opened[0] = WizardActions.executeAction(window, feature,
                        new CollectionStatistics(connection, "shop", "items"), window.getActiveTab()));
                assertFalse(opened[0], feature.toString());
                assertTrue(told.toString().contains(message), told.toString());
            });
            // No tab was opened, and the main shell is the only one left.
            assertEquals(0, window.getActiveTab().getItemCount());
            assertEquals(1, display.getShells().length);

            // no server left open for the session, so the next window restores none
            ConnectionManager.getInstance().disconnect(connection);
            // Waits for the tree to drop the server node before closing the window.
            waitFor(() -> Arrays.stream(viewer.getTree().getItems()).noneMatch(item -> item.getData() instanceof ServerNode));
            AppWindow.getShell().close();
            window.runEventLoop();
        } finally {
            display.dispose();
        }
    }

    /** File > Connect... and a saved connection opened again: which passwords are kept, and which are asked for. */
    @Test
    void aUrisPasswordIsSavedOnlyWhenAskedAndAWrongOneTypedAtThePromptIsAskedForAgain() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            // Creates the user ana through a separate Connection that is not registered with
            // ConnectionManager, so the counts below include only what the commands opened.
            Connection admin = new Connection(info(standIn.getUri()));
            admin.connect();
            admin.getDatabase("admin").runCommand(new Document("createUser", "ana").append("pwd", "secret1").append("roles", List.of("root")));
            admin.close();
            // host is the URI without its scheme, so credentials can be placed in front of it.
            String host = standIn.getUri().substring("mongodb://".length());
            AppWindow window = new AppWindow(Display.getDefault());
            window.open();
            ConnectCommand command = window.getCommands().getConnectCommand();
            // Counts are compared with this baseline, so the checks do not depend on how many
            // connections are already open.
            int open = ConnectionManager.getInstance().getConnections().size();
            try {
                // the form's second text is the URI; "Save the password" stays unticked
                onDialog("Connection Manager", typed(1, "mongodb://ana:secret1@" + host), command::execute);
                // The connection opened from a URI that carries a password still reports no stored
                // password.
                ConnectionInfo fromUri = command.getSelection().get(0);
                assertEquals(open + 1, ConnectionManager.getInstance().getConnections().size());
                assertFalse(fromUri.hasStoredPassword(), "the URI's password is not saved");

                // This info has the user but no password, so openConnection must prompt for it.
                ConnectionInfo saved = info("mongodb://ana@" + host);
                // The wrong password leads to a Connection failed dialog, which is dismissed, and
                // the count stays the same. The next call prompts again, and the correct password
                // adds a second connection.
                onDialog("Password", typed(0, "wrong"), () -> onDialog("Connection failed", dialog -> press(dialog, "OK"),
                        () -> command.openConnection(saved, true, ConnectionOpenSource.MY_RESOURCES)));
                assertEquals(open + 1, ConnectionManager.getInstance().getConnections().size());
                onDialog("Password", typed(0, "secret1"), () -> command.openConnection(saved, true, ConnectionOpenSource.MY_RESOURCES));
                assertEquals(open + 2, ConnectionManager.getInstance().getConnections().size());
            } finally {
                AppWindow.getShell().close();
                window.runEventLoop();
            }
        }
    }

    private static ConnectionInfo info(String uri) {
        // Only the URI is set; no name is given.
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(uri);
        return info;
    }

    /** Types the value in the dialog's text of that index, then presses its Connect. */
    private static Consumer<Shell> typed(int index, String value) {
        return dialog -> {
            ((Text) controls(dialog).stream().filter(Text.class::isInstance).toList().get(index)).setText(value);
            press(dialog, "Connect");
        };
    }

    private static void walk(TreeItem[] items, List<String> labels, List<CollectionNode> collections) {
        // Depth-first over the items the viewer has created, which is why callers expand it first.
        // Every label is collected, and so is every item whose data is a CollectionNode.
        for (TreeItem item : items) {
            // Drops a trailing count in parentheses, so "items (1)" is compared as "items".
            labels.add(item.getText().replaceAll(" \\(\\d+\\)$", ""));
            if (item.getData() instanceof CollectionNode) {
                collections.add((CollectionNode) item.getData());
            }
            walk(item.getItems(), labels, collections);
        }
    }
}
