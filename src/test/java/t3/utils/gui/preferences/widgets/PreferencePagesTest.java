/*
 * Drives three preference pages, each built straight onto a fresh shell per test, with user.home
 * on a temporary folder. The Collection History page filters recorded changes by type and deletes
 * one. The Security page re-encrypts stored passwords under a new key. The Authentication Manager
 * page lists OIDC connections and forgets their tokens. Changes take effect only through
 * saveSettings, and a second page loaded on the same shell shows what was kept. control picks a
 * widget by page and child index, and find searches for a button by its text.
 */
package t3.utils.gui.preferences.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.secure.store.CryptoException;
import app.secure.store.CryptoHelper;
import t3.common.oidc.OidcTokenCache;
import t3.common.oidc.OidcTokens;
import t3.core.history.ChangeHistory;
import t3.utils.ai.CryptoEngine;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.prefs.Preferences;

/** The Collection History, Security and Authentication Manager pages; ~/.eldanex is a temporary folder. */
class PreferencePagesTest {

    @TempDir
    static Path home;
    private static String savedHome;
    /**
     * A new shell per test, so one test's pages never appear among the children that control
     * indexes in another.
     */
    private Shell shell;

    @BeforeAll
    static void useTemporaryHome() {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        Preferences.getInstance().setProperty("oidcTokenCache", "true");
        System.setProperty("user.home", savedHome);
    }

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void disposeShell() {
        shell.dispose();
    }

    @Test
    void aChangeOfTheChosenTypeDeletedOnThePageLeavesTheHistory() throws Exception {
        ChangeHistory history = ChangeHistory.getInstance();
        // Two changes for one namespace with different flags; the page lists them as the types
        // "delete" and "insert".
        history.recordDocuments("shop.items", List.of(new Document("_id", 1)), true);
        history.recordDocuments("shop.items", List.of(new Document("_id", 2)), false);
        CollectionHistoryPanel page = new CollectionHistoryPanel(shell);
        page.load();
        assertArrayEquals(new String[] {"delete", "insert"}, page.typeList.getItems());
        page.typeList.setSelection(1);
        // Setting the selection in code fires no event, so the listener is called by hand to
        // filter the table to the selected type, leaving the one "insert" change.
        page.typeList.notifyListeners(SWT.Selection, new Event());
        // The table is the fourth child of the first page on this shell.
        Table table = (Table) control(0, 3);
        assertEquals(1, table.getItemCount());
        table.setSelection(0);
        page.deleteSelected();
        assertEquals(0, table.getItemCount());
        // Deleting changes only the page; saveSettings writes the result to ChangeHistory. After
        // that the history holds just the "delete" change, and a new page offers only that type.
        page.saveSettings();

        assertEquals(List.of("delete"), history.list("shop.items").stream().map(ChangeHistory.Change::operation).toList());
        CollectionHistoryPanel again = new CollectionHistoryPanel(shell);
        again.load();
        assertArrayEquals(new String[] {"delete"}, again.typeList.getItems());
    }

    @Test
    void reencryptedPasswordsOpenWithTheNewKeyOnly() throws Exception {
        // Encrypted under the key in use before the re-encryption; old keeps that engine for the
        // check at the end.
        byte[] stored = new CryptoHelper().encryptChars("s3cret".toCharArray());
        CryptoEngine old = CryptoEngine.getInstance();
        new SecurityPanel(shell).load();
        press(shell, "Re-encrypt Stored Passwords...");
        // Pressed in this order: the Re-encrypt button is looked up only after the first press.
        press(shell, "Re-encrypt");
        assertNotNull(find(shell, "Close Preferences"));
        // The new key is written under the temporary home.
        assertTrue(Files.isRegularFile(home.resolve(".eldanex/runtime.key")));
        assertEquals("s3cret", new CryptoHelper().decryptToString(stored));
        // Rotating from the old engine is refused with a CryptoException once the key has been
        // replaced.
        assertThrows(CryptoException.class, () -> CryptoHelper.rotateKeys(old, old));
    }

    @Test
    void theTokensOfTheSelectedOidcConnectionAreForgotten() {
        ConnectionInfo oidc = new ConnectionInfo();
        oidc.setUri("mongodb://localhost:27017/?authMechanism=MONGODB-OIDC");
        oidc.setName("sso");
        ConnectionInfo plain = new ConnectionInfo();
        plain.setUri("mongodb://localhost:27017");
        // Saved to the registry singleton, so the finally block removes both by id to leave the
        // registry as it was.
        ConnectionRegistry.getInstance().save(plain);
        ConnectionRegistry.getInstance().save(oidc);
        OidcTokenCache.getInstance().put(oidc, new OidcTokens("id", "access", "refresh", Instant.now().plusSeconds(600)));
        try {
            ContextItem page = new ContextItem(shell);
            page.load();
            page.activate();
            // Only the connection whose URI names the MONGODB-OIDC mechanism is listed; the plain
            // one is left out.
            assertArrayEquals(new String[] {"sso"}, page.list.getItems());
            Button forget = find(shell, "Forget Tokens");
            // Disabled until a connection is selected. As on the history page, select fires no
            // event, so the listener is called by hand.
            assertFalse(forget.getEnabled());
            page.list.select(0);
            page.list.notifyListeners(SWT.Selection, new Event());
            assertNotNull(OidcTokenCache.getInstance().get(oidc));
            // Forgets the cached tokens of the selected connection, so the cache then gives null
            // for it.
            forget.notifyListeners(SWT.Selection, new Event());
            assertNull(OidcTokenCache.getInstance().get(oidc));

            ((Button) control(0, 0)).setSelection(false);
            // The checkbox change reaches the store only here. The page built below is the shell's
            // second child, so its checkbox is control(1, 0) and shows the saved false.
            page.saveSettings();
            new ContextItem(shell).load();
            assertFalse(((Button) control(1, 0)).getSelection());
        } finally {
            ConnectionRegistry.getInstance().remove(oidc.getId());
            ConnectionRegistry.getInstance().remove(plain.getId());
        }
    }

    /** The child at the index of the shell's page at the index. */
    private Control control(int page, int index) {
        // Pages are the shell's children in creation order, and index counts only the direct
        // children of that page.
        return ((Composite) shell.getChildren()[page]).getChildren()[index];
    }

    private static void press(Composite parent, String text) {
        find(parent, text).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Depth-first; returns the first button whose text equals the given text exactly, or null when
     * none does, in which case press fails with a NullPointerException.
     */
    private static Button find(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && button.getText().equals(text)) {
                return button;
            }
            if (child instanceof Composite composite && find(composite, text) != null) {
                return find(composite, text);
            }
        }
        return null;
    }
}
