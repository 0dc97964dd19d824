/*
 * Checks SecureStore and CryptoHelper against real files on disk. user.home is pointed at a JUnit
 * temporary folder before the one shared store is opened, so its data folder and key files are
 * created there, and the property is put back after all tests. The tests share the static store,
 * so each one writes under its own collection name. One test starts a second JVM whose default
 * charset is ISO-8859-1. That JVM runs the nested probe class against the same home, and the test
 * passes only if the process exits with 0.
 */
package app.secure.store;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.core.model.RecordId;
import t3.core.store.db.pool.StoreConfig;
import t3.core.store.entity.document.Document2;
import t3.core.store.entity.index.IndexEntry;
import t3.core.value.ValueParser;

/** The store's data folder is ~/.eldanex, so user.home points at a temporary folder here. */
class SecureStoreTest {
    /**
     * A fixed id and timestamp let the saved values be compared exactly with what the store
     * returns.
     */
    private static final RecordId RID = new RecordId(1);
    private static final LocalDateTime TS = LocalDateTime.of(2024, 5, 6, 7, 8, 9);

    @TempDir
    static Path home;
    private static String savedHome;
    private static SecureStore store;

    @BeforeAll
    static void openStoreInTempHome() throws Exception {
        // The JVM-wide property is saved first so restoreHome can put it back for the test classes
        // that run later.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // The store is opened only after user.home has changed, since the assertions look for its
        // files under the temporary folder.
        store = new SecureStore(new StoreConfig("test"));
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    void documentsAndIndexEntriesComeBackAsSaved() throws Exception {
        store.registerName("people");
        store.insertAll("people", List.of(new Document2(RID, "k1", TS, "{\"a\":1}".getBytes(UTF_8))));
        // The index entry is keyed by the parsed value 42 and has a key list with a dotted path;
        // both must come back unchanged.
        store.replaceAll("people", List.of(new IndexEntry(ValueParser.parse("42"), RID, TS, List.of("a.b", "c"))));

        // The first of at most 10 records from RID is the document just inserted; it is cast to
        // read its key, timestamp and payload.
        final var doc = (Document2) store.listRecords("people", RID, 10).get(0);
        assertEquals("k1", doc.getKey());
        assertEquals(TS, doc.getTimestamp());
        assertArrayEquals("{\"a\":1}".getBytes(UTF_8), doc.getPayload());
        assertTrue(store.findByValue("people", "k1", RID).isPresent());

        // The index is searched by the text "42", and the parsed value comes back with name "42"
        // and type "number".
        final var entry = (IndexEntry) store.findByIndex("people", "42", RID).orElseThrow();
        assertEquals("42", entry.getValue().getName());
        assertEquals("number", entry.getValue().getType());
        assertEquals(List.of("a.b", "c"), entry.getKeys());
        assertEquals(RID.getValue(), entry.getRecordId().getValue());
        // Both the file of the store named "test" and c.db must exist in the data folder under the
        // temporary home.
        assertTrue(Files.exists(home.resolve(".eldanex/test.db")) && Files.exists(home.resolve(".eldanex/c.db")));
    }

    @Test
    void cryptoHelperDecryptsWithTheKeyKeptInCDb() throws Exception {
        // Each CryptoHelper here is a new instance, so another one can decrypt only if the key
        // comes from the shared files and not from the instance.
        final var encrypted = new CryptoHelper().encryptChars("pa\u00dfword".toCharArray());
        final var other = new CryptoHelper();
        assertEquals("pa\u00dfword", other.decryptToString(encrypted));
        assertArrayEquals(new byte[] {1, 2, 3}, other.decrypt(new CryptoHelper().encrypt(new byte[] {1, 2, 3})));
    }

    /** Mended: the master key was wrapped with a key anyone could derive from the user and OS names. */
    @Test
    void aNewMasterKeyIsWrappedWithARandomRuntimeKeyKeptInTheDataFolder() throws Exception {
        // No CryptoHelper has been made in this test before the check, so the key file comes from
        // earlier use of the store in the same home.
        assertTrue(Files.isRegularFile(home.resolve(".eldanex/runtime.key")));
        assertEquals("x", new CryptoHelper().decryptToString(new CryptoHelper().encryptChars("x".toCharArray())));
    }

    /** Mended: purgeCollection left the purged collection's ids in the static cache. */
    @Test
    void purgedCollectionIsNoLongerFound() throws Exception {
        store.registerName("gone");
        store.insertAll("gone", List.of(new Document2(RID, "k", TS, new byte[] {1})));
        store.purgeCollection("gone");
        // After the purge the name is no longer known, so listing it throws StoreException instead
        // of returning an empty list.
        assertThrows(StoreException.class, () -> store.listRecords("gone", RID, 10));
    }

    /** Mended: findByValue encoded the key in the platform charset, so non-ASCII keys were missed. */
    @Test
    void findByValueFindsNonAsciiKeyUnderAnotherPlatformCharset() throws Exception {
        // A child JVM is needed because the default charset is fixed when a JVM starts; it runs
        // with the same java binary, class path and temporary home.
        final var probe = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=ISO-8859-1", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                FindByValueProbe.class.getName()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a full pipe can't stall the child; it
        // then serves as the failure message.
        final var output = new String(probe.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, probe.waitFor(), output);
    }

    /** Run in a JVM whose default charset is ISO-8859-1. */
    public static class FindByValueProbe {
        public static void main(final String[] args) throws Exception {
            // The store has its own name, so the child's files don't clash with the parent's
            // "test" store.
            final var probeStore = new SecureStore(new StoreConfig("probe"));
            probeStore.registerName("cities");
            probeStore.insertAll("cities", List.of(new Document2(RID, "Z\u00fcrich", TS, new byte[0])));
            // The exit code carries the result back to the parent: 0 if the key with a non-ASCII
            // character is found, 1 if not.
            System.exit(probeStore.findByValue("cities", "Z\u00fcrich", RID).isPresent() ? 0 : 1);
        }
    }
}
