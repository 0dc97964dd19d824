/*
 * Called by the MongoDB driver whenever it needs an access token. It builds an
 * OidcConnectionContext from the connection and the driver's context and passes it, together with
 * the cached tokens, to OidcTokenResolver. On an error it throws MongoClientException; otherwise
 * it caches the new tokens and returns them with their remaining lifetime. On the SWT UI thread,
 * resolution runs on the common pool while this thread keeps dispatching events.
 */
package t3.common.oidc;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoClientException;
import com.mongodb.MongoCredential;

import t3.utils.connman.ConnectionInfo;

/**
 * The driver's OIDC human callback for a MONGODB-OIDC connection: it resolves the connection's
 * tokens (refresh, then the cached ones, then a sign-in), keeps them in the {@link OidcTokenCache}
 * and hands the access and refresh tokens to the driver.
 */
public class OidcSignInCallback implements MongoCredential.OidcCallback {

    private final ConnectionInfo info;
    private final OidcTokenResolver resolver = new OidcTokenResolver();

    public OidcSignInCallback(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public MongoCredential.OidcCallbackResult onRequest(MongoCredential.OidcCallbackContext context) {
        OidcTokens tokens = resolve(new OidcConnectionContext(info, context));
        if (tokens.getError() != null) {
            String message = "OIDC sign-in to " + info.getDisplayName() + " failed: " + tokens.getError();
            Logger.warn(message);
            // The driver receives the failure as an exception, and the cache is left untouched.
            throw new MongoClientException(message);
        }
        // Stored before the tokens are handed over, so the next request finds them in the cache.
        OidcTokenCache.getInstance().put(info, tokens);
        // Remaining lifetime from now; an unknown expiry gives zero, and an expiry that has
        // passed, say ten seconds ago, gives a negative duration that is clamped to zero below.
        Duration expiresIn = tokens.getExpiry() == null ? Duration.ZERO : Duration.between(Instant.now(), tokens.getExpiry());
        Logger.info("OIDC access token of {} handed to the driver", info.getDisplayName());
        return new MongoCredential.OidcCallbackResult(tokens.getAccessToken(),
                expiresIn.isNegative() ? Duration.ZERO : expiresIn, tokens.getRefreshToken());
    }

    /**
     * On the UI thread the tokens are resolved on another thread while the UI's events go on,
     * so that the window stays drawn and the device code's dialog can show.
     */
    private OidcTokens resolve(OidcConnectionContext connection) {
        // Read on the calling thread, before any work moves elsewhere.
        OidcTokens cached = OidcTokenCache.getInstance().get(info);
        Display display = Display.getCurrent();
        // Off the UI thread the tokens are resolved directly, blocking the caller.
        if (display == null) {
            return resolver.resolveTokens(connection, cached);
        }
        CompletableFuture<OidcTokens> result = CompletableFuture.supplyAsync(() -> resolver.resolveTokens(connection, cached));
        // Wakes a sleeping UI thread when the work ends, so the loop checks isDone again instead
        // of waiting for some later event.
        result.whenComplete((tokens, error) -> display.wake());
        while (!result.isDone()) {
            // false means no event is pending; sleeping until one arrives avoids busy-waiting.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // join rethrows an exception from the resolver wrapped in a CompletionException.
        return result.join();
    }
}
