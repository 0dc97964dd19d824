/*
 * Runs the Compare tab between shop.items and copy.items on one MongoStandIn connection, polls
 * until its result is set, and checks the status counts, the entry list and the field trees of one
 * differing pair. The first test uses mode 1 with the field "at" and then checks that a new
 * Compare tab starts with the same field and mode. The second test uses mode 2 with the wildcard
 * path *.name and checks that the trees are nested and side by side. Both tabs live in a plain
 * Shell, which is disposed in finally before the connection is closed.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.document.DiffState;
import stubs.mongo.MongoStandIn;
import t3.compare.gui.entry.ComparisonEntry;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

/**
 * The Compare tab (opened below the licence gate of Compare To...) on two stand-in collections: the
 * summary, the rows, and a differing pair's field diff in the DiffState colours; its settings come
 * back in the next Compare tab.
 */
class CompareTabTest {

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
    void compareShowsTheSummaryAndTheDifferingFieldsOfAPair() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("stand-in");
            Connection connection = ConnectionManager.getInstance().connect(info);
            // The source has _id 1, 2 and 3, and the target has _id 1, 2 and 4. _id 2 differs in
            // qty (2 against 20) and in at (1 against 2). That gives the counts below: 1 matching,
            // 1 differing, 1 source only (3) and 1 target only (4).
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("qty", 1), new Document("_id", 2).append("qty", 2).append("at", 1),
                    new Document("_id", 3).append("qty", 3)));
            connection.getDatabase("copy").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("qty", 1), new Document("_id", 2).append("qty", 20).append("at", 2),
                    new Document("_id", 4).append("qty", 4)));
            Shell shell = new Shell(display);
            try {
                CompareTab tab = new CompareTab(shell, connection, "shop", "items");
                tab.targetDatabase.setText("copy");
                // With mode 1 and the field "at", the tree below shows qty in the differing colour
                // and at in the tree's own background, so in this mode at does not count as a
                // difference.
                tab.mode.select(1);
                tab.fields.setText("at");
                tab.start();
                long end = System.currentTimeMillis() + 10_000;
                // Waits for a result for up to 10 seconds, sleeping 10 ms whenever no UI event is
                // pending.
                while (tab.result == null && System.currentTimeMillis() < end) {
                    if (!display.readAndDispatch()) {
                        Thread.sleep(10);
                    }
                }
                assertEquals("1 matching, 1 differing, 1 source only, 1 target only, 0 multiple matches", tab.status.getText());
                // Only documents that do not match are listed, labelled by their kind and _id.
                assertEquals(List.of("Differing: 2", "Source only: 3", "Target only: 4"),
                        Arrays.stream(tab.entries.getItems()).map(item -> item.getText()).toList());

                // Entry 0 is the differing pair with _id 2; showPair fills both trees from it.
                tab.showPair((ComparisonEntry) tab.entries.getItem(0).getData());
                TreeItem root = tab.sourceTree.getItem(0);
                // The source tree shows the source document's fields in order, with the values 2
                // and 1 taken from shop.items.
                assertEquals(List.of("_id: 2", "qty: 2", "at: 1"), Arrays.stream(root.getItems()).map(TreeItem::getText).toList());
                assertEquals(DiffState.differingColour, root.getItem(1).getBackground());
                assertEquals(tab.sourceTree.getBackground(), root.getItem(2).getBackground());

                // This tab is created after the first one has run, and its field text and mode
                // come back as they were set. The stored settings live under the temporary
                // user.home.
                CompareTab next = new CompareTab(shell, connection, "shop", "items");
                assertEquals("at", next.fields.getText());
                assertEquals(1, next.mode.getSelectionIndex());
            } finally {
                shell.dispose();
                ConnectionManager.getInstance().disconnect(connection);
            }
        }
    }

    @Test
    void specificFieldsWithAWildcardCompareTheNameBelowTheTopLevel() throws Exception {
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            Connection connection = ConnectionManager.getInstance().connect(info);
            // _id 1 differs only in the top-level field at. _id 2 differs in item.name (b against
            // c) and in item.qty (2 against 3). With mode 2 and *.name, only the name one level
            // down is compared, so _id 1 matches and _id 2 differs.
            connection.getDatabase("shop").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("item", new Document("name", "a").append("qty", 1)).append("at", 1),
                    new Document("_id", 2).append("item", new Document("name", "b").append("qty", 2))));
            connection.getDatabase("copy").getCollection("items").insertMany(List.of(
                    new Document("_id", 1).append("item", new Document("name", "a").append("qty", 1)).append("at", 2),
                    new Document("_id", 2).append("item", new Document("name", "c").append("qty", 3))));
            Shell shell = new Shell(Display.getDefault());
            try {
                CompareTab tab = new CompareTab(shell, connection, "shop", "items");
                tab.targetDatabase.setText("copy");
                tab.mode.select(2);
                tab.fields.setText("*.name");
                tab.start();
                // Uses the shared DialogPolls helper in place of the loop written out in the first
                // test.
                DialogPolls.waitFor(() -> tab.result != null);
                assertEquals("1 matching, 1 differing, 0 source only, 0 target only, 0 multiple matches", tab.status.getText());

                // in the pair, the name differs and the quantity is left out
                tab.showPair((ComparisonEntry) tab.entries.getItem(0).getData());
                // Child 1 of the root is the embedded item document, which follows _id.
                TreeItem item = tab.sourceTree.getItem(0).getItem(1);
                assertEquals(List.of("name: b", "qty: 2"), Arrays.stream(item.getItems()).map(TreeItem::getText).toList());
                assertEquals(DiffState.differingColour, item.getItem(0).getBackground());
                assertEquals(tab.sourceTree.getBackground(), item.getItem(1).getBackground());
                // The differing embedded document starts expanded in both trees, so the differing
                // name is visible without a click.
                assertTrue(item.getExpanded() && tab.targetTree.getItem(0).getItem(1).getExpanded(), "the differing item starts open");
                // The Shell is never opened or sized, so the tab is given a size and laid out
                // before the bounds are compared.
                tab.setSize(1200, 600);
                tab.layout();
                assertTrue(tab.targetTree.getBounds().x > tab.sourceTree.getBounds().x, "the trees stand side by side");
            } finally {
                shell.dispose();
                ConnectionManager.getInstance().disconnect(connection);
            }
        }
    }
}
