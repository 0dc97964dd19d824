/*
 * Drives the main window's connection tree as a user would, against a new MongoStandIn server for
 * each test. Nodes are selected in the TreeViewer, items are fired from the context menu the tree
 * builds for the selection, keys reach the tree as KeyDown events, and dialogs are answered from
 * timer callbacks. An opened dialog holds the test's call until it closes, so whenDialog must be
 * set up before the action that opens it. whenDialog records each dialog's title and label text in
 * dialogs, which the tests check by index. Background work is awaited with waitUntil, and failed
 * answers are stored and thrown after teardown.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoDatabase;

import app.sharing.ui.ExportFeature;
import stubs.mongo.MongoStandIn;
import t3.utils.AppInfo;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.ContainerItem;
import t3.utils.tree.Index;
import t3.utils.tree.ServerNode;
import t3.utils.tree.StatsNode;
import t3.utils.tree.folders.FunctionsFolder;
import t3.utils.tree.folders.RolesFolder;
import t3.utils.tree.folders.UsersFolder;

/**
 * The tree's users, roles and stored functions items, its shortcuts, the feature chooser and the
 * Tasks tab, in the main window on the MongoDB stand-in. Menu items are chosen from the menu the
 * tree builds for the selection; the dialogs they open are answered as a user would.
 */
class TreeSecurityActionsTest {

    /**
     * One temporary home serves the whole class; the session file in it is deleted before each
     * test.
     */
    @TempDir
    static Path home;
    private static String savedHome;

    private Display display;
    private MongoStandIn standIn;
    /**
     * The connection is made through ConnectionManager, so the window opened next shows it as a
     * server node that server() finds by identity.
     */
    private Connection connection;
    private MongoDatabase shop;
    private AppWindow window;
    private ConnectionTreeMenuBuilder tree;
    /** The title and text of each dialog answered, in order. */
    private final List<String> dialogs = new ArrayList<>();
    /** What went wrong while answering a dialog. */
    private final List<Throwable> failures = new ArrayList<>();

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        // user.home is redirected before any window opens, so the app's files are read and written
        // under the temporary folder.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void openWindow() throws Exception {
        // No servers of an earlier test are connected again at start.
        Files.deleteIfExists(home.resolve(".eldanex").resolve("session.ser"));
        display = Display.getDefault();
        standIn = new MongoStandIn(0);
        ConnectionInfo info = new ConnectionInfo();
        info.setUri(standIn.getUri());
        info.setName("stand-in");
        connection = ConnectionManager.getInstance().connect(info);
        shop = connection.getDatabase("shop");
        // One document makes sure shop and its items collection exist before the tree reads the
        // server.
        shop.getCollection("items").insertOne(new Document("name", "pen"));
        window = new AppWindow(display);
        window.open();
        // refreshAll makes the tree read the new connection's databases before the test looks up
        // nodes.
        window.refreshAll();
        tree = window.getNavigator().getConnectionTree();
    }

    @AfterEach
    void closeWindow() throws Throwable {
        // ConnectionManager outlives each test, so every connection is dropped to keep this server
        // out of the next test.
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        // A condition that is already true just pumps the pending events once, letting the
        // disconnects finish.
        waitUntil(() -> true);
        AppWindow.getShell().close();
        window.runEventLoop();
        standIn.close();
        // Failures from dialog answers are thrown only here, after cleanup, so a broken answer
        // still leaves the window closed and the server stopped.
        if (!failures.isEmpty()) {
            throw failures.get(0);
        }
    }

    @Test
    void usersAndRolesFoldersListThemAndTheirTabsShowThem() {
        // The user is made directly on the server; names then expands the folder and reads it.
        shop.runCommand(new Document("createUser", "ada").append("pwd", "x").append("roles", List.of("read")));
        UsersFolder users = folder(UsersFolder.class);
        assertEquals(List.of("ada"), names(users));

        select(users);
        window.openUsersTab();
        // The tab first shows "Reading...", so its text is read only once the users have arrived.
        String shown = waitForTabText("Users of shop");
        assertTrue(shown.contains("\"user\": \"ada\"") && shown.contains("\"role\": \"read\""), shown);

        shop.runCommand(new Document("createRole", "reader").append("privileges", List.of()).append("roles", List.of()));
        RolesFolder roles = folder(RolesFolder.class);
        assertEquals(List.of("reader"), names(roles));
        select(roles);
        window.openRolesTab();
        shown = waitForTabText("Roles of shop");
        // The roles tab also shows the built-in dbOwner, not only the role made here.
        assertTrue(shown.contains("\"role\": \"reader\"") && shown.contains("\"role\": \"dbOwner\""), shown);
    }

    @Test
    void addUserCreatesItWithItsRolesAndRefusesAnEmptyName() {
        UsersFolder users = folder(UsersFolder.class);
        select(users);
        // The answer first presses OK with empty fields, which must open an Add User error dialog.
        // That answer is set up before the press, since the error dialog holds the press until it
        // closes.
        whenDialog("Add User - shop", dialog -> {
            Text[] fields = texts(dialog);
            whenDialog("Add User", error -> pressButton(error, "OK"));
            pressButton(dialog, "OK");
            fields[0].setText("ada");
            fields[1].setText("secret");
            fields[2].setText("secret");
            // check toggles the row, so the unticked readWrite@shop becomes ticked.
            check(dialog, "readWrite@shop");
            pressButton(dialog, "OK");
        });
        choose("Add User");

        // Entry 0 is the Add User - shop dialog; the error it raised is entry 1.
        assertEquals("Add User: Enter a user name and a password.", dialogs.get(1));
        Document ada = user("ada");
        // Only the ticked role is stored, as a document of role and db.
        assertEquals(List.of(new Document("role", "readWrite").append("db", "shop")), ada.get("roles"));
        assertEquals(List.of("ada"), names(users));
    }

    @Test
    void editUserReplacesItsRoles() {
        shop.runCommand(new Document("createUser", "ada").append("pwd", "x").append("roles", List.of("read")));
        select(item(folder(UsersFolder.class), "ada"));
        whenDialog("Edit User - shop", dialog -> {
            // The user name field can't be edited when editing a user.
            assertFalse(texts(dialog)[0].getEditable());
            // read@shop starts ticked for this user, so toggling it unticks it while dbAdmin is
            // added.
            check(dialog, "read@shop");
            check(dialog, "dbAdmin@shop");
            pressButton(dialog, "OK");
        });
        choose("Edit User");

        // Only dbAdmin is left, so the edit replaces the role list instead of adding to it.
        assertEquals(List.of(new Document("role", "dbAdmin").append("db", "shop")), user("ada").get("roles"));
    }

    @Test
    void dropUsersRemovesThemAndAFailedDropShowsItsError() {
        for (String name : List.of("ada", "bob", "cy")) {
            shop.runCommand(new Document("createUser", name).append("pwd", "x").append("roles", List.of()));
        }
        UsersFolder users = folder(UsersFolder.class);
        // With two users selected the menu item reads Drop Users; with one, as below, it reads
        // Drop User.
        select(item(users, "ada"), item(users, "bob"));
        whenDialog("Drop User", dialog -> pressButton(dialog, "OK"));
        choose("Drop Users");
        // The drop finishes in the background, so the test waits first for the server and then for
        // the tree.
        waitUntil(() -> user("ada") == null && user("bob") == null);
        waitUntil(() -> names(users).equals(List.of("cy")));

        select(item(users, "cy"));
        // cy is dropped on the server without the tree knowing, so the tree's own drop of it
        // fails.
        shop.runCommand(new Document("dropUser", "cy"));
        whenDialog("Drop User", dialog -> pressButton(dialog, "OK"));
        // The error dialog is titled Drop Users even when one user was selected.
        whenDialog("Drop Users", error -> pressButton(error, "OK"));
        choose("Drop User");
        // Three dialogs in all: the first drop's confirm, then the second drop's confirm and its
        // error.
        waitUntil(() -> dialogs.size() == 3);
        assertTrue(dialogs.get(2).startsWith("Drop Users: Failed to drop user \"cy\""), dialogs.get(2));
    }

    @Test
    void addRoleCreatesItAndRefusesPrivilegesThatAreNoJsonArray() {
        RolesFolder roles = folder(RolesFolder.class);
        select(roles);
        whenDialog("Add Role - shop", dialog -> {
            Text[] fields = texts(dialog);
            fields[0].setText("reader");
            // The closing bracket is missing, so the text is not a JSON array and OK must raise an
            // Add Role error.
            fields[1].setText("[{resource: {db: 'shop', collection: 'items'}, actions: ['find']}");
            whenDialog("Add Role", error -> pressButton(error, "OK"));
            pressButton(dialog, "OK");
            // The complete array uses unquoted keys and single quotes, and the role is still
            // created with its find action.
            fields[1].setText("[{resource: {db: 'shop', collection: 'items'}, actions: ['find']}]");
            check(dialog, "read@shop");
            pressButton(dialog, "OK");
        });
        choose("Add Role");

        assertTrue(dialogs.get(1).startsWith("Add Role: The privileges must be a JSON array"), dialogs.get(1));
        Document reader = role("reader");
        // The role keeps read@shop as its inherited role and its one privilege with the find
        // action.
        assertEquals(List.of(new Document("role", "read").append("db", "shop")), reader.get("roles"));
        assertEquals(List.of("find"), reader.getList("privileges", Document.class).get(0).get("actions"));
        assertEquals(List.of("reader"), names(roles));
    }

    @Test
    void editRoleReplacesItsPrivileges() {
        shop.runCommand(new Document("createRole", "reader").append("privileges", List.of())
                .append("roles", List.of("read")));
        select(item(folder(RolesFolder.class), "reader"));
        whenDialog("Edit Role - shop", dialog -> {
            // The role name field is read-only when editing.
            assertFalse(texts(dialog)[0].getEditable());
            // Only the privileges change; the inherited read role stays, as the last check shows.
            texts(dialog)[1].setText("[{resource: {db: 'shop', collection: ''}, actions: ['insert']}]");
            pressButton(dialog, "OK");
        });
        choose("Edit/View Role");

        Document reader = role("reader");
        assertEquals(List.of("insert"), reader.getList("privileges", Document.class).get(0).get("actions"));
        assertEquals(List.of(new Document("role", "read").append("db", "shop")), reader.get("roles"));
    }

    @Test
    void removeRolesDropsThem() {
        for (String name : List.of("reader", "writer")) {
            shop.runCommand(new Document("createRole", name).append("privileges", List.of()).append("roles", List.of()));
        }
        RolesFolder roles = folder(RolesFolder.class);
        select(item(roles, "reader"), item(roles, "writer"));
        whenDialog("Remove Roles", dialog -> pressButton(dialog, "OK"));
        choose("Remove Roles");
        // Both waits are needed: one for the server to drop the roles, one for the tree to remove
        // them.
        waitUntil(() -> role("reader") == null && role("writer") == null);
        waitUntil(() -> names(roles).isEmpty());
    }

    @Test
    void storedFunctionsAreListedInTheTreeAndInTheirTab() {
        // Functions are written straight into system.js as documents whose _id is the name and
        // whose value is a Code.
        saveFunction("add", "function (a, b) { return a + b; }");
        saveFunction("twice", "function (a) { return 2 * a; }");
        FunctionsFolder functions = folder(FunctionsFolder.class);
        // The folder lists the function names in the order add, twice.
        assertEquals(List.of("add", "twice"), names(functions));

        select(functions);
        choose("Edit Stored Functions");
        String shown = waitForTabText("Stored functions of shop");
        assertTrue(shown.contains("return a + b;") && shown.contains("return 2 * a;"), shown);
    }

    @Test
    void renameFunctionMovesItsCodeAndRefusesAnEmptyName() {
        saveFunction("add", "function (a, b) { return a + b; }");
        FunctionsFolder functions = folder(FunctionsFolder.class);
        select(item(functions, "add"));
        whenDialog("Rename Function", dialog -> {
            Text name = texts(dialog)[0];
            // A name of only whitespace keeps OK disabled, so it can't be confirmed.
            name.setText(" ");
            assertFalse(button(dialog, "OK").isEnabled());
            name.setText("plus");
            pressButton(dialog, "OK");
        });
        choose("Rename Function");
        waitUntil(() -> names(functions).equals(List.of("plus")));

        // The rename replaces the document: exactly one is left, with the new _id and the same
        // Code value.
        List<Document> stored = shop.getCollection("system.js").find().into(new ArrayList<>());
        assertEquals(1, stored.size());
        assertEquals("plus", stored.get(0).get("_id"));
        assertEquals(new Code("function (a, b) { return a + b; }"), stored.get(0).get("value"));
    }

    @Test
    void aRenamedFunctionKeepsItsSavedAliasAndStar() {
        saveFunction("add", "function (a, b) { return a + b; }");
        // Alias and star are saved for the node before it is renamed, so they must move to its new
        // path.
        StatsNode add = item(folder(FunctionsFolder.class), "add");
        add.setAlias("sum");
        add.setStarred(true);
        select(add);
        whenDialog("Rename Function", dialog -> {
            texts(dialog)[0].setText("plus");
            pressButton(dialog, "OK");
        });
        choose("Rename Function");
        // The node object is renamed in place, so the test polls its name.
        waitUntil(() -> add.getName().equals("plus"));

        // The starred items are found by the paths their marks are saved under.
        assertEquals(List.of(add), server().getStarredItems());
        // The saved state must hold the marks under the new path; the text of its map is searched
        // and shown on failure.
        assertTrue(server().getState().toMap().toString().contains("path=[shop, Stored Functions, plus]"),
                server().getState().toMap().toString());
    }

    @Test
    void removeFunctionsDeletesThem() {
        saveFunction("add", "function (a, b) { return a + b; }");
        saveFunction("twice", "function (a) { return 2 * a; }");
        saveFunction("keep", "function () { return 1; }");
        FunctionsFolder functions = folder(FunctionsFolder.class);
        select(item(functions, "add"), item(functions, "twice"));
        whenDialog("Remove Functions", dialog -> pressButton(dialog, "OK"));
        choose("Remove Functions");
        waitUntil(() -> names(functions).equals(List.of("keep")));

        // Only keep is left in system.js, so the other two were deleted on the server and not just
        // hidden in the tree.
        assertEquals(List.of("keep"), shop.getCollection("system.js").find().into(new ArrayList<>()).stream()
                .map(d -> d.get("_id")).collect(Collectors.toList()));
    }

    @Test
    void treeShortcutsRunTheirBindings() {
        // orders is there to be dropped, and the index on items is there to be edited and dropped.
        shop.getCollection("orders").insertOne(new Document("qty", 1));
        shop.getCollection("items").createIndex(new Document("name", 1));
        ConnectionNode database = database();
        CollectionNode items = database.findCollection("items");
        CollectionNode orders = database.findCollection("orders");

        // Delete drops the selected collection, Shift+Delete clears it; on a database Delete asks to drop it.
        select(orders);
        whenDialog("Drop Collection", dialog -> pressButton(dialog, "OK"));
        // Modifiers 0 with SWT.DEL means a plain Delete; the confirm is answered OK, so orders is
        // dropped.
        press(0, SWT.DEL);
        assertFalse(shop.listCollectionNames().into(new ArrayList<>()).contains("orders"));
        select(items);
        whenDialog("Clear Collection", dialog -> pressButton(dialog, "OK"));
        press(SWT.SHIFT, SWT.DEL);
        assertEquals(0, shop.getCollection("items").countDocuments());
        select(database());
        // Cancel keeps shop for the rest of the test, so only the prompt's text is checked.
        whenDialog("Drop Database", dialog -> pressButton(dialog, "Cancel"));
        press(0, SWT.DEL);
        // Entry 2, after Drop Collection and Clear Collection.
        assertEquals("Drop Database: Drop database \"shop\"?", dialogs.get(2));

        // Ctrl+E edits the selected index; Delete on it asks to drop it.
        viewer().expandToLevel(items, 2);
        // The index node sits in one of the collection's folders, two levels below it, so both
        // levels are expanded and searched by name.
        Index index = items.getChildren().stream().flatMap(f -> f.getChildren().stream()).filter(Index.class::isInstance)
                .map(Index.class::cast).filter(i -> i.getIndexName().equals("name_1")).findFirst().orElseThrow();
        select(index);
        whenDialog("Edit Index name_1", dialog -> pressButton(dialog, "Cancel"));
        // SWT.MOD1 is the platform's main modifier key, Ctrl on most systems.
        press(SWT.MOD1, 'e');
        whenDialog("Drop Index", dialog -> pressButton(dialog, "Cancel"));
        press(0, SWT.DEL);
        // Entry 4, after Edit Index name_1, which was cancelled.
        assertEquals("Drop Index: Drop index \"name_1\"?", dialogs.get(4));

        // Ctrl+Shift+C copies the name; Ctrl+C and Ctrl+V reach copy and paste, which ask for a licence.
        select(items);
        // Copying the name opens no dialog; the text goes to the system clipboard.
        press(SWT.MOD1 | SWT.SHIFT, 'c');
        Clipboard clipboard = new Clipboard(display);
        assertEquals("items", clipboard.getContents(TextTransfer.getInstance()));
        // The Clipboard holds a native resource, so it is disposed once it has been read.
        clipboard.dispose();
        // Copy and paste each open a licence message titled with the product name, answered OK
        // before each key press.
        whenDialog(AppInfo.getProductName(), dialog -> pressButton(dialog, "OK"));
        press(SWT.MOD1, 'c');
        whenDialog(AppInfo.getProductName(), dialog -> pressButton(dialog, "OK"));
        press(SWT.MOD1, 'v');
        // Entries 5 and 6 are the copy and paste messages, after the five earlier dialogs.
        assertEquals(7, dialogs.size());
        assertTrue(dialogs.get(5).contains("Copy connection tree items needs a licence"), dialogs.get(5));

        // Ctrl+R reads the selected database again, Ctrl+Shift+R the whole tree.
        select(database());
        shop.getCollection("fresh").insertOne(new Document());
        // Ctrl+R reloads only the selected database, so the new collection shows without a full
        // refresh.
        press(SWT.MOD1, 'r');
        assertTrue(labels().contains("fresh"));
        connection.getDatabase("crm").getCollection("customers").insertOne(new Document());
        // crm is a new database, so only the full refresh with Shift shows it.
        press(SWT.MOD1 | SWT.SHIFT, 'r');
        assertTrue(labels().contains("crm"));

        // The keypad's + expands the selected node, its - collapses it.
        ConnectionNode crm = server().findDatabase("crm");
        select(crm);
        press(0, SWT.KEYPAD_ADD);
        assertTrue(viewer().getExpandedState(crm));
        press(0, SWT.KEYPAD_SUBTRACT);
        assertFalse(viewer().getExpandedState(crm));

        // Ctrl+Shift+D disconnects the selected server.
        press(SWT.MOD1 | SWT.SHIFT, 'd');
        // Disconnecting empties ConnectionManager's list of connections.
        assertTrue(ConnectionManager.getInstance().getConnections().isEmpty());
    }

    @Test
    void featureChooserOpensFromToolsAndTasksNeedALicence() {
        // The item is found by its exact text, & mnemonic included, across every menu of the menu
        // bar.
        MenuItem features = Arrays.stream(AppWindow.getShell().getMenuBar().getItems())
                .flatMap(m -> Arrays.stream(m.getMenu().getItems())).filter(i -> i.getText().equals("&Features..."))
                .findFirst().orElseThrow();
        whenDialog("Choose a Feature", dialog -> {
            Tree list = find(dialog, Tree.class).get(0);
            // The chooser has one row per ExportFeature.
            assertEquals(ExportFeature.values().length, list.getItemCount());
            // Selecting a row needs a Selection event fired by hand before OK turns on; the dialog
            // is then cancelled.
            list.setSelection(list.getItem(1));
            list.notifyListeners(SWT.Selection, new Event());
            assertTrue(button(dialog, "OK").isEnabled());
            pressButton(dialog, "Cancel");
        });
        features.notifyListeners(SWT.Selection, new Event());
        // Only the chooser opened, so cancelling it started nothing else.
        assertEquals(1, dialogs.size());

        whenDialog(AppInfo.getProductName(), message -> pressButton(message, "OK"));
        window.openTasks();
        assertTrue(dialogs.get(1).contains("Tasks needs a licence"), dialogs.get(1));
        // Without a licence no Tasks tab is added to the active tab folder.
        assertFalse(Arrays.stream(window.getActiveTab().getItems()).anyMatch(tab -> tab.getText().equals("Tasks")));
    }

    // ---- the tree

    private TreeViewer viewer() {
        return tree.getTreeViewer();
    }

    private ServerNode server() {
        // The server node is matched by identity with this test's connection, not by its label.
        for (TreeItem item : tree.getTree().getItems()) {
            if (item.getData() instanceof ServerNode node && node.getConnection() == connection) {
                return node;
            }
        }
        throw new AssertionError("the stand-in is not in the tree");
    }

    private ConnectionNode database() {
        // The database is expanded so its folder nodes exist in the tree.
        ConnectionNode database = server().findDatabase("shop");
        viewer().expandToLevel(database, 1);
        return database;
    }

    /** The database's folder of that kind, expanded. */
    private <T extends ContainerItem<?>> T folder(Class<T> type) {
        ConnectionNode database = database();
        // Takes the first child of the given type and fails if the database has none.
        T folder = database.getChildren().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
        viewer().expandToLevel(folder, 1);
        return folder;
    }

    private StatsNode item(ContainerItem<?> folder, String name) {
        // Searches the folder's model items, not the tree's labels, and fails if no item has the
        // name.
        return folder.getItems().stream().filter(i -> i.getName().equals(name)).findFirst().orElseThrow();
    }

    /** The names the folder shows, opened as a user would when it shows it has items. */
    private List<String> names(ContainerItem<?> folder) {
        TreeItem item = (TreeItem) viewer().testFindItem(folder);
        // A closed folder that shows children is expanded to list them; an empty one is left as it
        // is and yields an empty list.
        if (!item.getExpanded() && item.getItemCount() > 0) {
            viewer().expandToLevel(folder, 1);
        }
        // A trailing count in brackets is cut off, so "items (3)" reads "items".
        return Arrays.stream(item.getItems()).map(i -> i.getText().replaceAll(" \\(\\d+\\)$", ""))
                .collect(Collectors.toList());
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        collectLabels(tree.getTree().getItems(), labels);
        return labels;
    }

    /**
     * Depth first over the items the tree has created, so children of nodes never expanded may be
     * missing.
     */
    private static void collectLabels(TreeItem[] items, List<String> labels) {
        for (TreeItem item : items) {
            labels.add(item.getText().replaceAll(" \\(\\d+\\)$", ""));
            collectLabels(item.getItems(), labels);
        }
    }

    private void select(Object... nodes) {
        // true reveals the nodes, expanding their parents as needed.
        viewer().setSelection(new StructuredSelection(nodes), true);
    }

    /** Chooses the item of the context menu the tree builds for its selection. */
    private void choose(String label) {
        // A new pop-up menu is filled by the tree for the current selection, so its items match a
        // right-click; it is disposed in finally.
        Menu menu = new Menu(AppWindow.getShell(), SWT.POP_UP);
        try {
            tree.fillMenu(menu);
            MenuItem item = Arrays.stream(menu.getItems())
                    .filter(i -> i.getText().replace("&", "").replace("...", "").equals(label)).findFirst()
                    .orElseThrow(() -> new AssertionError("no \"" + label + "\" in " + Arrays.stream(menu.getItems())
                            .map(MenuItem::getText).collect(Collectors.toList())));
            // Firing Selection runs the item's action; a dialog it opens holds this call until it
            // is answered.
            item.notifyListeners(SWT.Selection, new Event());
        } finally {
            menu.dispose();
        }
    }

    /** A key pressed on the tree. */
    private void press(int modifiers, int key) {
        Event event = new Event();
        event.keyCode = key;
        // Key codes above the char range, such as SWT.KEYPAD_ADD, get no character; letters and
        // SWT.DEL carry theirs.
        event.character = key < 0x10000 ? (char) key : 0;
        event.stateMask = modifiers;
        event.doit = true;
        // The event goes straight to the tree's listeners, with no real key press.
        tree.getTree().notifyListeners(SWT.KeyDown, event);
        // The pending events are pumped once, so work the handler queued runs before the caller
        // checks.
        waitUntil(() -> true);
    }

    // ---- the server

    private Document user(String name) {
        // Asks the server with usersInfo on shop and returns null if the user does not exist.
        List<Document> users = shop.runCommand(new Document("usersInfo", new Document("user", name).append("db", "shop")))
                .getList("users", Document.class);
        return users.isEmpty() ? null : users.get(0);
    }

    private Document role(String name) {
        // showPrivileges makes the server return the role's privileges so they can be checked.
        List<Document> roles = shop.runCommand(new Document("rolesInfo", new Document("role", name).append("db", "shop"))
                .append("showPrivileges", true)).getList("roles", Document.class);
        return roles.isEmpty() ? null : roles.get(0);
    }

    private void saveFunction(String name, String code) {
        shop.getCollection("system.js").insertOne(new Document("_id", name).append("value", new Code(code)));
    }

    // ---- the display

    /** Runs the events until the condition holds (at most ten seconds). */
    private void waitUntil(BooleanSupplier condition) {
        // The do-while always pumps the events at least once, then repeats until the condition
        // holds or ten seconds pass.
        long end = System.currentTimeMillis() + 10_000;
        do {
            while (display.readAndDispatch()) {
                // runs what background work handed back
            }
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // The condition is checked once more, so a success right at the deadline still passes;
        // otherwise the test fails with "timed out".
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** The text of the tab of that title, once it is read. */
    private String waitForTabText(String title) {
        // A one-element array lets the lambda pass the found tab out.
        CTabItem[] tab = new CTabItem[1];
        waitUntil(() -> {
            tab[0] = Arrays.stream(window.getActiveTab().getItems()).filter(t -> t.getText().equals(title))
                    .findFirst().orElse(null);
            // The tab's text is "Reading..." until its content arrives.
            return tab[0] != null && !((StyledText) tab[0].getControl()).getText().equals("Reading...");
        });
        return ((StyledText) tab[0].getControl()).getText();
    }

    /**
     * Answers the next dialog with that title once it opens: notes its title and text, then runs
     * the answer. A failing answer closes the dialog; the failure is thrown when the test ends.
     */
    private void whenDialog(String title, Consumer<Shell> answer) {
        long end = System.currentTimeMillis() + 10_000;
        // The poll reaches itself through the array so it can schedule itself again.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // Looks for a visible, undisposed shell other than the main one whose title matches
            // exactly.
            Shell dialog = Arrays.stream(display.getShells())
                    .filter(s -> s != AppWindow.getShell() && !s.isDisposed() && s.isVisible() && title.equals(s.getText()))
                    .findFirst().orElse(null);
            if (dialog != null) {
                // Records the title and the non-empty label texts joined by spaces, for example
                // "Drop Database: Drop database "shop"?".
                dialogs.add(title + ": " + find(dialog, Label.class).stream().map(Label::getText)
                        .filter(text -> !text.isEmpty()).collect(Collectors.joining(" ")));
                try {
                    answer.accept(dialog);
                } catch (RuntimeException | AssertionError e) {
                    failures.add(e);
                    // Closing the dialog releases the test's held call; the failure is thrown
                    // later in closeWindow.
                    dialog.close();
                }
            } else if (System.currentTimeMillis() < end) {
                // Checks again every 50 ms until the ten seconds run out.
                display.timerExec(50, poll[0]);
            } else {
                failures.add(new AssertionError("no dialog \"" + title + "\" opened"));
                // Closes every other shell, so the held action returns and teardown can run.
                Arrays.stream(display.getShells()).filter(s -> s != AppWindow.getShell()).forEach(Shell::close);
            }
        };
        // The first poll runs from the event loop, so it finds the dialog once the action that
        // opens it has started its loop.
        display.timerExec(50, poll[0]);
    }

    private static Text[] texts(Shell dialog) {
        // The fields come in the order of the controls, so index 0 is the first field of the
        // dialog.
        return find(dialog, Text.class).toArray(new Text[0]);
    }

    private static Button button(Shell dialog, String text) {
        // Fails if the dialog has no button with exactly this text.
        return find(dialog, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
    }

    private static void pressButton(Shell dialog, String text) {
        button(dialog, text).notifyListeners(SWT.Selection, new Event());
    }

    /** Ticks or unticks the row of the dialog's check table. */
    private static void check(Shell dialog, String row) {
        // The dialog's first table is taken as its check table, and the row must match its text
        // exactly.
        TableItem item = Arrays.stream(find(dialog, Table.class).get(0).getItems()).filter(i -> i.getText().equals(row))
                .findFirst().orElseThrow(() -> new AssertionError("no row " + row));
        item.setChecked(!item.getChecked());
    }

    /**
     * Collects every descendant of the type, depth first in child order, searching inside nested
     * composites.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }
}
