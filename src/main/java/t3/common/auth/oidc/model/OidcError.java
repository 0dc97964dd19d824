/*
 * Pairs an optional error code with a message; toString gives the readable form.
 */
package t3.common.auth.oidc.model;

/**
 * An error of an OIDC sign-in, refresh or logout: its message and, where the provider's answer
 * names one, its {@link OidcErrorCode}.
 */
public class OidcError {

    private final OidcErrorCode code;
    private final String message;

    public OidcError(String message) {
        this(null, message);
    }

    public OidcError(OidcErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The message, after the code when there is one. */
    @Override
    public String toString() {
        // Example: DISABLED_USER with "Account locked" gives "DISABLED_USER: Account locked"; no
        // code and a null message give "null".
        return code == null ? String.valueOf(message) : code + ": " + message;
    }
}
