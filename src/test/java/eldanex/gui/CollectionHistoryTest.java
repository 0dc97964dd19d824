/*
 * Opens a collection tab on a MongoStandIn database and waits until its first query has filled the
 * table. It then changes one value through the table's actions and reads a new Collection History
 * tab, checking that the change is listed with its operator and its old and new values. For the
 * whole class, user.home points at a JUnit temporary folder, so anything the application writes
 * under the home folder lands there, and the real value is put back afterwards.
 */
package eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.tabs.TabFactory;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.FieldPath;
import t3.utils.docsview.tableview.DocsTableView;

/**
 * A value edited in a collection tab (opened below the tab's licence gate) is recorded in the
 * collection's history, which the Collection History tab lists under the document.
 */
class CollectionHistoryTest {

    @TempDir
    static Path home;
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        // user.home is a JVM-wide property, so the original value is kept here for restoreHome to
        // put back.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void anEditedValueAppearsInTheCollectionHistory() throws Exception {
        Display display = Display.getDefault();
        try (MongoStandIn standIn = new MongoStandIn(0)) {
            ConnectionInfo info = new ConnectionInfo();
            info.setUri(standIn.getUri());
            info.setName("stand-in");
            Connection connection = ConnectionManager.getInstance().connect(info);
            // A single document with qty 20; that 20 is the old value the history must show.
            connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", 2).append("qty", 20));
            AppWindow window = new AppWindow(display);
            window.open();
            Shell shell = new Shell(display);
            try {
                CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "items", connection);
                // Polls for up to 10 seconds. readAndDispatch runs the UI work that the query
                // hands back, and the loop sleeps 10 ms only when nothing is pending. The loop
                // stops when loading has ended and a row exists, or at the deadline; in the second
                // case get(0) below throws.
                long end = System.currentTimeMillis() + 10_000;
                while ((tab.isLoading() || tab.getTable().getRows().isEmpty()) && System.currentTimeMillis() < end) {
                    if (!display.readAndDispatch()) {
                        Thread.sleep(10);
                    }
                }
                DocsTableView table = tab.getTable();
                // Changing qty from 20 to 21 is the edit the history is expected to record as a
                // $set.
                table.getActions().setValue(table.getRows().get(0), FieldPath.of("qty"), 21);

                CollectionHistoryTab history = new CollectionHistoryTab(shell, "shop.items");
                // Each document appears as a top-level item labelled by its _id. Each change is a
                // child item whose columns 1 to 3 hold the operator, the old value and the new
                // value.
                TreeItem document = history.tree.getItem(0);
                assertEquals("{\"_id\": 2}", document.getText());
                TreeItem change = document.getItem(0);
                assertEquals("$set", change.getText(1));
                assertEquals("{\"qty\": 20}", change.getText(2));
                assertEquals("{\"qty\": 21}", change.getText(3));
            } finally {
                shell.dispose();
                // Runs in finally, so the window is closed even when an assertion above fails.
                window.getActiveTab().getShell().close();
            }
        }
    }
}
