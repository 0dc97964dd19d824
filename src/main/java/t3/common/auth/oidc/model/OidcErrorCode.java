/*
 * Maps provider error texts to constants; fromCode scans all the constants and matches the text
 * exactly.
 */
package t3.common.auth.oidc.model;

/**
 * The provider errors the program tells apart, by the text the provider sends.
 */
public enum OidcErrorCode {
    /** The user's account is disabled at the provider. */
    DISABLED_USER("user_disabled");

    private final String code;

    OidcErrorCode(String code) {
        this.code = code;
    }

    /** The constant whose text is the given one, or null for any other text. */
    public static OidcErrorCode fromCode(String code) {
        for (OidcErrorCode value : values()) {
            // The comparison is case-sensitive and a null argument matches nothing, so unknown,
            // differently cased or null text gives null.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
