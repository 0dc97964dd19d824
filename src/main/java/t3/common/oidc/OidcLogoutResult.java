/*
 * Immutable outcome made of a success flag and an error text, taken from an exception's message or
 * an OidcError's toString and shown only through toString.
 */
package t3.common.oidc;

import t3.common.auth.oidc.model.OidcError;

/**
 * The outcome of an OIDC logout: the end-session page opened, or why it was not.
 */
public class OidcLogoutResult {

    private final boolean success;
    private final String error;

    /**
     * Passing false gives a failure without an error text.
     */
    public OidcLogoutResult(boolean success) {
        this.success = success;
        this.error = null;
    }

    public OidcLogoutResult(Exception error) {
        this.success = false;
        // getMessage may be null, which then shows as "Logout failed: null".
        this.error = error.getMessage();
    }

    public OidcLogoutResult(OidcError error) {
        this.success = false;
        this.error = error.toString();
    }

    @Override
    public String toString() {
        return success ? "Logout page opened" : "Logout failed: " + error;
    }
}
