/*
 * Holds either a set of tokens with their expiry or an error, both passed up to the ItemType base;
 * getError turns a failure into its text.
 */
package t3.common.oidc;

import java.time.Instant;

import t3.common.auth.oidc.model.ItemType;
import t3.common.auth.oidc.model.OidcError;

/**
 * The tokens a connection signs in with, or the error that took their place.
 */
public class OidcTokens extends ItemType {

    /**
     * @param expiry when the access token expires, or null when unknown
     */
    public OidcTokens(String idToken, String accessToken, String refreshToken, Instant expiry) {
        super(idToken, accessToken, refreshToken, expiry);
    }

    public OidcTokens(String error) {
        super(new OidcError(error));
    }

    /** Why no tokens were had, or null when they were. */
    public String getError() {
        // Null means success, so callers can test this result alone.
        return isFailure() ? getFailure().toString() : null;
    }
}
