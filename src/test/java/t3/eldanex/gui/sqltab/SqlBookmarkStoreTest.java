/*
 * Checks how SqlBookmarkStore reads and writes sql-bookmark.settings, which AppDataPaths resolves
 * under a temporary user.home. Both tests use the one instance from getInstance and the same file.
 * Each therefore writes the file first and then calls reload, so nothing left in memory by the
 * other test counts. One test checks a round trip and the upgrade of an old entry; the other
 * checks that a file that fails to parse is left as it is.
 */
package t3.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.AppDataPaths;

/** The SQL tab's saved queries in sql-bookmark.settings; ~/.eldanex points at a temporary folder. */
class SqlBookmarkStoreTest {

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
    void bookmarksSurviveAReload() throws Exception {
        // An older file: an entry with no name and no parent id is given both, and written back.
        Files.writeString(AppDataPaths.resolve("sql-bookmark.settings"), "[{\"sql\":\"SELECT 1\",\"created\":1700000000000}]");
        SqlBookmarkStore store = SqlBookmarkStore.getInstance();
        // Must follow the write so the store holds this file's single old entry and not what
        // another test left.
        store.reload();
        // Cut to milliseconds because the file stores times in epoch milliseconds, as the old
        // entry's created value shows, so a finer Instant would not compare equal after the
        // reload.
        Instant saved = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        SqlBookmark bookmark = new SqlBookmark("SELECT name, qty FROM items WHERE qty > 2", saved);
        bookmark.setName("big items");
        UUID parent = UUID.randomUUID();
        bookmark.setParentId(parent);
        store.save(bookmark);

        // A second reload makes the assertions read what was written to the file, not the objects
        // kept in memory.
        store.reload();
        List<SqlBookmark> all = store.getAll();
        // The old entry comes first, in file order, with the name it was given on load; the saved
        // bookmark follows.
        assertEquals(List.of("Acme Blank Bookmark Entry 1", "big items"), all.stream().map(SqlBookmark::getName).toList());
        SqlBookmark read = all.get(1);
        assertEquals("SELECT name, qty FROM items WHERE qty > 2", read.getDisplay());
        // The time passed to the constructor comes back as getUpdated.
        assertEquals(saved, read.getUpdated());
        assertEquals(parent, read.getParentId());
    }

    @Test
    void aFileThatCannotBeReadIsNotWrittenOver() throws Exception {
        // Half written, as while another write is under way.
        String partly = "[{\"sql\":\"SELECT 1\",\"name\":\"first\"},{\"sql\":";
        Path file = AppDataPaths.resolve("sql-bookmark.settings");
        Files.writeString(file, partly);
        SqlBookmarkStore store = SqlBookmarkStore.getInstance();
        store.reload();
        SqlBookmark bookmark = new SqlBookmark("SELECT 2", Instant.now());
        bookmark.setName("second");
        store.save(bookmark);
        // save leaves the file exactly as it was instead of replacing it with only the new
        // bookmark.
        assertEquals(partly, Files.readString(file));
    }
}
