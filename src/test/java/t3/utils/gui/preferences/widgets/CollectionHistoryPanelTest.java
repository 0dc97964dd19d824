package t3.utils.gui.preferences.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.core.history.ChangeHistory;

/** The Collection History page filters the recorded changes by type and deletes the selected ones when saved. */
class CollectionHistoryPanelTest {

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
    void aChangeOfTheChosenTypeDeletedOnThePageLeavesTheHistory() throws Exception {
        ChangeHistory history = ChangeHistory.getInstance();
        history.recordDocuments("shop.items", List.of(new Document("_id", 1)), true);
        history.recordDocuments("shop.items", List.of(new Document("_id", 2)), false);
        Shell shell = new Shell(Display.getDefault());
        try {
            CollectionHistoryPanel page = new CollectionHistoryPanel(shell);
            page.load();
            assertArrayEquals(new String[] {"delete", "insert"}, page.typeList.getItems());
            page.typeList.setSelection(1);
            page.typeList.notifyListeners(SWT.Selection, new Event());
            Table table = (Table) ((Composite) shell.getChildren()[0]).getChildren()[3];
            assertEquals(1, table.getItemCount());
            table.setSelection(0);
            page.deleteSelected();
            assertEquals(0, table.getItemCount());
            page.saveSettings();

            assertEquals(List.of("delete"), history.list("shop.items").stream().map(ChangeHistory.Change::operation).toList());
            CollectionHistoryPanel again = new CollectionHistoryPanel(shell);
            again.load();
            assertArrayEquals(new String[] {"delete"}, again.typeList.getItems());
        } finally {
            shell.dispose();
        }
    }
}
