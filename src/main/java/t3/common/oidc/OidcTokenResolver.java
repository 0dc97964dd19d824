package t3.common.oidc;

import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.model.ItemType;

/**
 * Resolves and returns a valid set of OIDC tokens for a given connection context.
 * <p>
 * Resolution order:
 * <ol>
 *   <li>If a refresh token exists in the connection context, attempt to refresh it.</li>
 *   <li>If the refresh fails, fall back to the provided static tokens (if available).</li>
 *   <li>If no static tokens are available, initiate the interactive login flow.</li>
 * </ol>
 */
public class OidcTokenResolver {

    private final OidcAuthService authService;

    public OidcTokenResolver() {
        this.authService = new OidcAuthService();
    }

    public OidcTokenResolver(OidcAuthService authService) {
        this.authService = authService;
    }

    /**
     * Resolves and returns valid OIDC tokens for the given connection context.
     * If the refresh token flow fails, it falls back to the provided static tokens.
     * If no static tokens are available, it initiates a new login.
     *
     * @param connection     the OIDC connection context
     * @param staticTokens   the static tokens from the connection (may be null)
     * @return the resolved {@link OidcTokens}
     */
    public OidcTokens resolveTokens(OidcConnectionContext connection, OidcTokens staticTokens) {
        try {
            String refreshToken = connection.getRefreshToken();

            if (refreshToken != null) {
                // connection is passed where refresh expects a callback context, so
                // OidcConnectionContext must be assignable to OidcCallbackContext.
                ItemType refreshResult = authService.refresh(refreshToken, connection);

                // A failed refresh is only logged. Resolution then falls through to the static
                // tokens and, after those, to a full login.
                if (!refreshResult.isFailure()) {
                    return new OidcTokens(refreshResult.getIdToken(), refreshResult.getAccessToken(),
                            refreshResult.getRefreshToken(), refreshResult.getExpiry());
                } else {
                    Logger.error("Refresh token process finished with error: " + refreshResult.getFailure());
                }
            }

            // Static tokens are returned as they are, with no expiry check here.
            if (staticTokens != null) {
                Logger.info("Reusing existing OIDC tokens for connection " + connection.getConnectionName());
                return staticTokens;
            }

            // No valid tokens available, proceed with full login
            ItemType loginResult = authService.login(connection);
            if (loginResult.isFailure()) {
                // A failed login is returned as error-only tokens and not thrown.
                return new OidcTokens(loginResult.getFailure().toString());
            } else {
                return new OidcTokens(loginResult.getIdToken(), loginResult.getAccessToken(),
                        loginResult.getRefreshToken(), loginResult.getExpiry());
            }

        } catch (Exception e) {
            // No exception reaches the caller. Every failure becomes an OidcTokens that carries
            // only the message.
            Logger.error(e);
            return new OidcTokens(e.getMessage());
        }
    }
}
