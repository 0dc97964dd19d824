package t3.utils.gui.preferences.widgets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.time.Instant;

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

import t3.common.oidc.OidcTokenCache;
import t3.common.oidc.OidcTokens;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.prefs.Preferences;

/**
 * The Authentication Manager page: the tokens of the OIDC connections selected in its list are
 * forgotten, and the token-cache setting is saved.
 */
class AuthenticationManagerTest {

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
        Preferences.getInstance().setProperty("oidcTokenCache", "true");
        System.setProperty("user.home", savedHome);
    }

    @Test
    void theSelectedConnectionsTokensAreForgotten() {
        ConnectionInfo oidc = new ConnectionInfo();
        oidc.setUri("mongodb://localhost:27017/?authMechanism=MONGODB-OIDC");
        oidc.setName("sso");
        ConnectionInfo plain = new ConnectionInfo();
        plain.setUri("mongodb://localhost:27017");
        ConnectionRegistry.getInstance().save(plain);
        ConnectionRegistry.getInstance().save(oidc);
        OidcTokenCache.getInstance().put(oidc, new OidcTokens("id", "access", "refresh", Instant.now().plusSeconds(600)));
        Shell shell = new Shell(Display.getDefault());
        try {
            ContextItem page = new ContextItem(shell);
            page.load();
            page.activate();
            assertArrayEquals(new String[] {"sso"}, page.list.getItems());
            Button forget = (Button) ((Composite) shell.getChildren()[0]).getChildren()[3];
            assertFalse(forget.getEnabled());
            page.list.select(0);
            page.list.notifyListeners(SWT.Selection, new Event());
            assertNotNull(OidcTokenCache.getInstance().get(oidc));
            forget.notifyListeners(SWT.Selection, new Event());
            assertNull(OidcTokenCache.getInstance().get(oidc));

            Button keep = (Button) ((Composite) shell.getChildren()[0]).getChildren()[0];
            keep.setSelection(false);
            page.saveSettings();
            ContextItem again = new ContextItem(shell);
            again.load();
            assertFalse(((Button) ((Composite) shell.getChildren()[1]).getChildren()[0]).getSelection());
        } finally {
            shell.dispose();
            ConnectionRegistry.getInstance().remove(oidc.getId());
            ConnectionRegistry.getInstance().remove(plain.getId());
        }
    }
}
