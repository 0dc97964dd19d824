package t3.utils.gui.preferences.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.secure.store.CryptoException;
import app.secure.store.CryptoHelper;
import t3.utils.ai.CryptoEngine;

/** The Security page re-encrypts the stored passwords: they still open, and the old key no longer opens c.db. */
class SecurityPanelTest {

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
    void storedPasswordsOpenWithTheNewKeyOnly() throws Exception {
        byte[] stored = new CryptoHelper().encryptChars("s3cret".toCharArray());
        CryptoEngine old = CryptoEngine.getInstance();
        Shell shell = new Shell(Display.getDefault());
        try {
            SecurityPanel page = new SecurityPanel(shell);
            page.load();
            press(shell, "Re-encrypt Stored Passwords...");
            press(shell, "Re-encrypt");
            assertTrue(find(shell).stream().anyMatch(b -> b.getText().equals("Close Preferences")));
        } finally {
            shell.dispose();
        }
        assertTrue(Files.isRegularFile(home.resolve(".eldanex/runtime.key")));
        assertEquals("s3cret", new CryptoHelper().decryptToString(stored));
        assertThrows(CryptoException.class, () -> CryptoHelper.rotateKeys(old, old));
    }

    private static void press(Composite parent, String text) {
        find(parent).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    private static List<Button> find(Composite parent) {
        List<Button> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button) {
                found.add(button);
            } else if (child instanceof Composite composite) {
                found.addAll(find(composite));
            }
        }
        return found;
    }
}
