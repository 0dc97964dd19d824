/*
 * Base class for the sign-in flows. It supplies the scope string for their requests and random
 * values for state and nonce, drawn from one shared SecureRandom.
 */
package t3.common.oidc;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import t3.common.auth.oidc.model.SymbolDisplayPart;

/**
 * What the sign-in flows share: the scope they ask for and random state and nonce values.
 */
public abstract class AbstractOidcFlow {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * "openid", the additional scopes, and "offline_access" (for a refresh token) when the
     * provider supports it, separated by spaces.
     */
    protected String buildScopes(List<String> additionalScopes, SymbolDisplayPart providerConfig) {
        // An insertion-ordered set keeps "openid" first and removes duplicates; for example,
        // additional scopes ["openid","email"] with offline support give "openid email
        // offline_access".
        Set<String> scopes = new LinkedHashSet<>();
        scopes.add("openid");
        if (additionalScopes != null) {
            scopes.addAll(additionalScopes);
        }
        // providerConfig must not be null, since it is asked even when there are no additional
        // scopes.
        if (providerConfig.supportsScope("offline_access")) {
            scopes.add("offline_access");
        }
        return String.join(" ", scopes);
    }

    /** 32 random bytes, base64url encoded. */
    protected String newRandomString() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        // 32 bytes encode to 43 URL-safe characters without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
