/*
 * Built from a raw error code through the package-private constructor, it classifies the code on
 * each call instead of storing the result.
 */
package t3.common.auth.oidc.model;

/**
 * A device-code poll's error, read: success means polling goes on (the error is one of
 * {@link OidcPollError}); any other error ends the flow.
 */
public class OidcPollResult {

    private final String errorCode;

    OidcPollResult(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return getErrorType() != null;
    }

    /** The error code as the provider sent it. */
    public String getErrorCode() {
        return errorCode;
    }

    /** The error as a polling error, or null when it is another one. */
    public OidcPollError getErrorType() {
        for (OidcPollError type : OidcPollError.values()) {
            // Matched case-insensitively against the constant names, so "slow_down" gives
            // SLOW_DOWN; a null code matches nothing.
            if (type.name().equalsIgnoreCase(errorCode)) {
                return type;
            }
        }
        return null;
    }
}
