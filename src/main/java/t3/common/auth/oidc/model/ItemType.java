/*
 * Holds either a token set or a failure, never both: the failure constructor nulls every token and
 * the expiry, and the token constructor nulls the failure. Callers check isFailure before reading
 * the tokens.
 */
package t3.common.auth.oidc.model;

import java.time.Instant;

/**
 * The outcome of an OIDC token request: the token set the provider issued, or the error that
 * took its place.
 */
public class ItemType {

    private final String idToken;
    private final String accessToken;
    private final String refreshToken;
    private final Instant expiry;
    private final OidcError failure;

    /**
     * @param expiry when the access token expires, or null when the provider did not say
     */
    public ItemType(String idToken, String accessToken, String refreshToken, Instant expiry) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiry = expiry;
        this.failure = null;
    }

    public ItemType(OidcError failure) {
        this.idToken = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.expiry = null;
        this.failure = failure;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Instant getExpiry() {
        return expiry;
    }

    public boolean isFailure() {
        // A failure is recognised only by a non-null failure, so a token set whose tokens are all
        // null still counts as success.
        return failure != null;
    }

    public OidcError getFailure() {
        return failure;
    }
}
