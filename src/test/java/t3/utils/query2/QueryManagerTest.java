package t3.utils.query2;

import static eldanex.gui.DialogPolls.button;
import static eldanex.gui.DialogPolls.controls;
import static eldanex.gui.DialogPolls.onDialog;
import static eldanex.gui.DialogPolls.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.explorer.tree.LocalRootNode;
import app.sharing.model.ConnectionType;
import app.sharing.model.SharedFolder;
import eldanex.gui.AppWindow;
import eldanex.gui.CollectionTab;
import stubs.mongo.MongoStandIn;
import t3.eldanex.gui.query.Query;
import t3.eldanex.gui.query.QueryStore;
import t3.eldanex.gui.tabs.TabFactory;
import t3.model.remote.LockService;
import t3.sharing.ShareRole;
import t3.sharing.folders.SharedFolderManager;
import t3.utils.connman.Connection;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.query.command.CollectionRef;

/**
 * The Query Manager on the MongoDB stand-in; ~/.eldanex points at a temporary folder. Opening a
 * collection tab is licence-gated, so the saved query's reopening is checked up to the launcher,
 * which refuses it without a licence.
 */
class QueryManagerTest {

    /**
     * JUnit creates a static temporary directory once for the class, so queries saved by one test
     * stay visible to the others.
     */
    @TempDir
    static Path home;
    private static String savedHome;
    private static Display display;
    private static MongoStandIn standIn;
    private static Connection connection;
    private static AppWindow window;

    @BeforeAll
    static void openWindow() throws Exception {
        // user.home is swapped before the connection and window are made, so anything they write
        // under the home folder lands in the temporary one; the old value is kept for the
        // teardown.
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
    }

    @AfterAll
    static void closeWindow() {
        AppWindow.getShell().close();
        ConnectionManager.getInstance().getConnections().forEach(ConnectionManager.getInstance()::disconnect);
        standIn.close();
        System.setProperty("user.home", savedHome);
    }

    @Test
    void savedQueryOpensAgainWithItsFilterSortAndProjection() {
        CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "items", connection);
        tab.setFilter("{qty: {$gt: 5}}");
        tab.setSort("{qty: -1}");
        tab.setProjection("{name: 1}");
        tab.setLimit(3);
        // saveQuery with true opens the Save Query As dialog; answer types the name and presses
        // OK.
        onDialog("Save Query As", dialog -> answer(dialog, "big items"), () -> HistoryTab.saveQuery(tab, true));
        tab.setSort("{qty: 1}");
        // Saving with false shows no dialog here and overwrites the same saved query. This is why
        // the sort read back below is {qty: 1}, not the {qty: -1} of the first save.
        HistoryTab.saveQuery(tab, false);

        // The store is reloaded so the checks see the query as it was stored, not just the objects
        // held in memory.
        QueryStore.queries.reload();
        Query saved = savedQuery("big items");
        CollectionRef spec = HistoryTab.spec(saved, connection);
        assertEquals(Document.parse("{qty: {$gt: 5}}"), spec.filterDocument());
        assertEquals(Document.parse("{qty: 1}"), spec.sort());
        assertEquals(Document.parse("{name: 1}"), spec.projection());
        assertEquals(3, spec.limit());

        // Without a licence the collection tab is refused, as its launcher gates it.
        CollectionTab[] opened = new CollectionTab[] { tab };
        // Without a licence, the refusal comes as a dialog titled Eldanex, which is dismissed with
        // OK.
        onDialog("Eldanex", dialog -> press(dialog, "OK"), () -> opened[0] = HistoryTab.openQuery(saved, true));
        assertNull(opened[0]);
    }

    @Test
    void readOnlySharedQueryIsSavedAsANewOneInsteadOfOverwritten() {
        CollectionTab tab = TabFactory.create(window.getActiveCollection(), "shop", "items", connection);
        tab.setSort("{qty: -1}");
        onDialog("Save Query As", dialog -> answer(dialog, "shared query"), () -> HistoryTab.saveQuery(tab, true));
        Query shared = savedQuery("shared query");
        // The query lies in a shared folder of the team, locked by another member.
        UUID folderId = UUID.randomUUID();
        // Registers one shared folder for the query to move into. The finally block empties the
        // list again, so no other test sees it.
        SharedFolderManager.INSTANCE.update(List.of(new SharedFolder(folderId, "Team", true, ShareRole.EDITOR, new ArrayList<>())));
        try {
            shared.setParentId(folderId);
            // The lock is held by another member, so the query cannot be edited even though the
            // folder's role is EDITOR.
            shared.setLock(new LockService.Lock("other@example.com"));
            assertFalse(QueryFolderDialogs.canEditQuery(shared.getOwnership()));

            tab.setSort("{qty: 1}");
            // Saving with false on a query that cannot be edited opens Save Query As instead of
            // overwriting. The shared query keeps {qty: -1} and the new copy gets {qty: 1}.
            onDialog("Save Query As", dialog -> answer(dialog, "my copy"), () -> HistoryTab.saveQuery(tab, false));
            assertEquals("{qty: -1}", shared.getSort());
            assertEquals("{qty: 1}", savedQuery("my copy").getSort());
        } finally {
            SharedFolderManager.INSTANCE.update(List.of());
        }
    }

    @Test
    void newFolderRefusesABlankNameAndMakesTheFolder() {
        // One-element arrays carry values out of the dialog lambda, which runs while the dialog is
        // open.
        boolean[] made = new boolean[1];
        boolean[] okEnabled = new boolean[1];
        String[] message = new String[1];
        onDialog("Add Query folder", dialog -> {
            // The editable Text is the name field; the read-only Text picked at the next step
            // holds the validation message.
            Text name = controls(dialog).stream().filter(Text.class::isInstance).map(Text.class::cast)
                    .filter(Text::getEditable).findFirst().orElseThrow();
            // A name made only of spaces counts as blank: OK is expected to be disabled and the
            // message to be BLANK_NAME_MESSAGE. The test then sets a real name and confirms.
            name.setText("   ");
            okEnabled[0] = button(dialog, "OK").isEnabled();
            message[0] = controls(dialog).stream().filter(c -> c instanceof Text && !((Text) c).getEditable())
                    .map(c -> ((Text) c).getText()).findFirst().orElse(null);
            name.setText("Reports");
            press(dialog, "OK");
        }, () -> QueryFolderDialogs.promptNewFolder(new LocalRootNode(ConnectionType.BOOKMARK), AppWindow.getShell(),
                (ok, folder) -> made[0] = (Boolean) ok));
        assertFalse(okEnabled[0]);
        assertEquals(QueryFolderDialogs.BLANK_NAME_MESSAGE, message[0]);
        assertTrue(made[0]);
        assertTrue(QueryStore.queries.listFor(QueryStore.localRootId()).stream()
                .anyMatch(e -> e.isFolder() && e.getName().equals("Reports")));
    }

    /**
     * Returns the first entry under the local root with the given name. orElseThrow fails the
     * calling test if no entry has that name.
     */
    private static Query savedQuery(String name) {
        return QueryStore.queries.listFor(QueryStore.localRootId()).stream().map(Query.class::cast)
                .filter(q -> q.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Types the name into the dialog's first editable Text and confirms with OK.
     */
    private static void answer(Shell dialog, String name) {
        controls(dialog).stream().filter(Text.class::isInstance).map(Text.class::cast)
                .filter(Text::getEditable).findFirst().orElseThrow().setText(name);
        press(dialog, "OK");
    }
}
