/*
 * Drives the SWT share tree with user.home pointing at a temporary folder, so the bookmark store
 * and connection registry keep their files there. One test saves queries, a folder query and a
 * connection, then types into the filter box and reads the labels shown. Another checks that
 * DropValidator accepts a dragged connection only in the connection folder and only with an id. A
 * third creates a git repository and waits for its label to show the branch and upstream state.
 * The labels helper runs pending UI events, expands the tree and collects the labels depth first.
 */
package app.explorer.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.sharing.model.Ownership;
import eldanex.gui.AppWindow;
import t3.eldanex.gui.bookmark.store.BookmarkStore;
import t3.eldanex.gui.query.Query;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;

/** The explorer of stored resources; ~/.eldanex points at a temporary folder. */
class ExplorerTest {

    @TempDir
    static Path home;
    /**
     * Kept so restoreHome can put the real value back after all tests, since other tests in the
     * same JVM read user.home.
     */
    private static String savedHome;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        // Set before any store is used, so everything saved under ~/.eldanex goes to the temporary
        // folder.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void filterFindsASavedQueryByNameAndKeepsTheChildrenOfAMatchingFolder() throws Exception {
        // A query with only a name and time serves as the folder; the query saved next becomes its
        // child through its parent id.
        Query folder = new Query("Quarterly reports", Instant.now());
        BookmarkStore.getInstance().save(folder);
        UUID connectionId = UUID.randomUUID();
        Query inFolder = Query.of("Revenue by region", connectionId, "shop", "orders");
        inFolder.setParentId(folder.getSharedId());
        BookmarkStore.getInstance().save(inFolder);
        BookmarkStore.getInstance().save(Query.of("Open invoices", connectionId, "shop", "invoices"));
        BookmarkStore.getInstance().save(Query.of("Daily report", connectionId, "shop", "orders"));
        ConnectionInfo connection = new ConnectionInfo();
        connection.setName("Invoices replica");
        connection.setUri("mongodb://localhost:27999");
        // The connection's name contains "Invoices" but not "open inv", so the first filter has to
        // hide it.
        ConnectionRegistry.getInstance().save(connection);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        try {
            ShareTreeView view = new ShareTreeView(shell, new AppWindow(display));
            // Waits up to 10 seconds for the tree's provider to finish loading before the tree is
            // read.
            view.getProvider().getInitFuture().get(10, TimeUnit.SECONDS);
            // The filter text box is taken to be the first child of the view's control.
            Text filter = (Text) view.getControl().getChildren()[0];

            // Matching ignores case, since "open inv" has to find "Open invoices".
            filter.setText("open inv");
            List<String> shown = labels(view);
            assertTrue(shown.contains("Open invoices"), shown.toString());
            assertFalse(shown.contains("Invoices replica") || shown.contains("Quarterly reports"), shown.toString());

            // a matching folder keeps its children, which do not match
            filter.setText("report");
            shown = labels(view);
            assertTrue(shown.contains("Quarterly reports") && shown.contains("Revenue by region"), shown.toString());
            assertFalse(shown.contains("Open invoices"), shown.toString());
        } finally {
            // Disposing in finally frees the shell even when an assertion fails.
            shell.dispose();
        }
    }

    @Test
    void aDropLandsOnlyInAFolderOfItsKind() {
        ConnectionInfo info = new ConnectionInfo();
        info.setName("Dragged");
        // The dragged node is a shortcut owned by a connection.
        ShortcutNode dragged = new ShortcutNode(new Ownership(info), null);
        LocalRootNode root = new LocalRootNode(null);
        String id = info.getId().toString();

        // A connection dropped with its id passes on the Mongo node but is refused on the bookmark
        // node.
        assertTrue(DropValidator.validate(root.getMongoNode(), dragged, id));
        assertFalse(DropValidator.validate(root.getBookmarkNode(), dragged, id));
        // Without an id, the same drop is refused.
        assertFalse(DropValidator.validate(root.getMongoNode(), dragged, null));
    }

    @Test
    void aGitFolderShowsItsBranchAndSyncStatus() throws Exception {
        Path repo = Files.createDirectories(home.resolve("repo"));
        // Creates a repository whose first branch is "topic" and gives it one empty commit. The
        // user name and email are passed with -c, so no global git configuration is needed.
        for (String[] command : new String[][] {{"init", "-q", "-b", "topic"}, {"-c", "user.name=t", "-c", "user.email=t@t",
                "commit", "-q", "--allow-empty", "-m", "first"}}) {
            List<String> git = new ArrayList<>(List.of("git", "-C", repo.toString()));
            git.addAll(List.of(command));
            // Each git command must exit with 0, so git has to be on the PATH.
            assertTrue(new ProcessBuilder(git).start().waitFor() == 0);
        }
        // Turns on git integration and names the repository as a git folder. Both properties are
        // cleared in finally so later tests are unaffected.
        System.setProperty("eldanex.feature.git_integration", "true");
        System.setProperty("eldanex.git.folders", repo.toString());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        try {
            ShareTreeView view = new ShareTreeView(shell, new AppWindow(display));
            view.getProvider().getInitFuture().get(10, TimeUnit.SECONDS);
            // Polls for up to 10 seconds, since the branch status is looked up after the tree has
            // loaded.
            long end = System.currentTimeMillis() + 10_000;
            // The expected label is the folder name followed by the branch and the fact that it
            // tracks no remote branch.
            while (!labels(view).contains("repo [topic, no upstream]") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(labels(view).contains("repo [topic, no upstream]"), labels(view).toString());
        } finally {
            shell.dispose();
            System.clearProperty("eldanex.feature.git_integration");
            System.clearProperty("eldanex.git.folders");
        }
    }

    /** The labels of the tree's rows, after the pending UI work ran. */
    private static List<String> labels(ShareTreeView view) {
        Display display = Display.getDefault();
        // readAndDispatch returns false once the event queue is empty, so the loop runs every
        // pending event.
        while (display.readAndDispatch()) {
            // run what the filter queued
        }
        // Expanding everything creates the child items, so nested rows are collected too.
        view.treeViewer.expandAll();
        List<String> labels = new ArrayList<>();
        collect(view.treeViewer.getTree().getItems(), labels);
        return labels;
    }

    /**
     * Collects labels depth first, each parent before its children.
     */
    private static void collect(TreeItem[] items, List<String> labels) {
        for (TreeItem item : items) {
            labels.add(item.getText());
            collect(item.getItems(), labels);
        }
    }
}
