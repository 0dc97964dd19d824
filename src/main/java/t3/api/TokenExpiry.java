/*
 * Wraps the access-token expiry instant of a set of OIDC tokens and tests it against the current
 * clock; of gives null when there is nothing to wrap.
 */
package t3.api;

import java.time.Instant;

import t3.common.oidc.OidcTokens;

/**
 * When a set of OIDC tokens stops being usable: the expiry of its access token.
 */
public final class TokenExpiry {

    private final Instant expiry;

    private TokenExpiry(Instant expiry) {
        this.expiry = expiry;
    }

    /** The expiry of the tokens, or null when they have none (error-only tokens among them). */
    public static TokenExpiry of(OidcTokens tokens) {
        return tokens == null || tokens.getExpiry() == null ? null : new TokenExpiry(tokens.getExpiry());
    }

    public static boolean isExpired(TokenExpiry tokenExpiry) {
        // Counts as expired from the expiry instant itself onward, not just after it; the argument
        // must not be null, as its field is read directly.
        return !Instant.now().isBefore(tokenExpiry.expiry);
    }
}
