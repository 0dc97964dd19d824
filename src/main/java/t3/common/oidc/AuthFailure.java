/*
 * Immutable holder of the four values of the redirect. withError returns a copy with only the
 * error replaced, and empty and create both return an instance with every field null.
 */
package t3.common.oidc;

/**
 * What the identity provider's redirect brought back to the local server: the authorization code
 * and state, or an error and its description.
 */
public final class AuthFailure {

    private final String code;
    private final String state;
    private final String error;
    private final String errorDescription;

    /**
     * No field is checked, so any of them may be null.
     */
    public AuthFailure(String code, String state, String error, String errorDescription) {
        this.code = code;
        this.state = state;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /** A result with nothing in it yet. */
    public static AuthFailure empty() {
        return new AuthFailure(null, null, null, null);
    }

    /** A result with nothing in it yet. */
    public static AuthFailure create() {
        return empty();
    }

    /** This result with the error set. */
    public AuthFailure withError(String newError) {
        // Code, state and description carry over, so the redirect's data is kept next to the new
        // error.
        return new AuthFailure(code, state, newError, errorDescription);
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }
}
