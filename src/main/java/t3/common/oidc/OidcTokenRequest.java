/*
 * Gathers the form fields of an authorization-code token request and the endpoint to post them to.
 * Each setter puts one field, and code in the package reads the endpoint and form back. The form
 * starts with grant_type alone, so client id, redirect URI, code and verifier must all be set
 * before it is complete.
 */
package t3.common.oidc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The token request that trades an authorization code for tokens (RFC 6749 4.1.3, with the PKCE
 * verifier of RFC 7636 4.5).
 */
public class OidcTokenRequest {

    /**
     * A LinkedHashMap keeps the fields in the order first set, with grant_type first; setting a
     * field again replaces its value in place.
     */
    private final Map<String, String> form = new LinkedHashMap<>(Map.of("grant_type", "authorization_code"));
    private String tokenEndpoint;

    public void setClientId(String clientId) {
        form.put("client_id", clientId);
    }

    public void setScope(String scope) {
        form.put("scope", scope);
    }

    public void setRedirectUri(String redirectUri) {
        form.put("redirect_uri", redirectUri);
    }

    public void setCode(String code) {
        form.put("code", code);
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public void setCodeVerifier(String codeVerifier) {
        form.put("code_verifier", codeVerifier);
    }

    String getTokenEndpoint() {
        return tokenEndpoint;
    }

    /** The request's form fields. */
    Map<String, String> getForm() {
        return form;
    }
}
