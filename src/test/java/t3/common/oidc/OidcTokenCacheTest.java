/*
 * Checks that the OidcTokenCache singleton hands back the very OidcTokens object it stored while
 * its expiry is ahead, and gives null once an already expired entry replaces it for the same
 * connection.
 */
package t3.common.oidc;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.ConnectionInfo;

/** The cache's setting is read from ~/.eldanex, so user.home points at a temporary folder. */
class OidcTokenCacheTest {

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
    void theCacheHandsTokensBackUntilTheyExpire() {
        // The connection URI asks for the MONGODB-OIDC mechanism, and it is the key under which
        // tokens are stored.
        ConnectionInfo info = new ConnectionInfo();
        info.setUri("mongodb://localhost:27017/?authMechanism=MONGODB-OIDC");
        OidcTokenCache cache = OidcTokenCache.getInstance();
        OidcTokens fresh = new OidcTokens("id", "access", "refresh", Instant.now().plusSeconds(60));
        cache.put(info, fresh);
        assertSame(fresh, cache.get(info));
        // A second get returns the same object, so reading leaves the entry in place.
        assertSame(fresh, cache.get(info));
        // A put for the same ConnectionInfo replaces the earlier tokens.
        cache.put(info, new OidcTokens("id", "access", "refresh", Instant.now().minusSeconds(1)));
        assertNull(cache.get(info));
    }
}
