/*
 * Reduces an issuer address, as a user may enter it, to its base URL.
 */
package t3.common.oidc;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for identity provider addresses.
 */
public final class OidcUtils {

    /** Where an issuer serves its configuration (OpenID Connect Discovery 4). */
    static final String DISCOVERY_PATH = "/.well-known/openid-configuration";

    private OidcUtils() {
    }

    /** The issuer's base URL: no discovery path and no trailing slash. */
    public static String normalizeIssuer(String issuer) {
        // Null or blank input gives "". The discovery path is removed only when it ends the
        // trimmed input, before all trailing slashes go:
        // "x/realm/.well-known/openid-configuration" and "x/realm//" both give "x/realm".
        String base = StringUtils.trimToEmpty(issuer);
        base = StringUtils.removeEnd(base, DISCOVERY_PATH);
        return StringUtils.stripEnd(base, "/");
    }
}
