/*
 * Holds the three values an OIDC logout is built from, fixed at construction; the getters return
 * them unchanged and nothing here checks them for null.
 */
package t3.api.oidc;

/**
 * What an OIDC logout needs: the provider, the client and the ID token of the session to end.
 */
public class OidcLogoutContext {

    private final String issuerUrl;
    private final String clientId;
    /**
     * The ID token issued for the session that the logout ends.
     */
    private final String idTokenHint;

    public OidcLogoutContext(String issuerUrl, String clientId, String idTokenHint) {
        this.issuerUrl = issuerUrl;
        this.clientId = clientId;
        this.idTokenHint = idTokenHint;
    }

    public String getIdTokenHint() {
        return idTokenHint;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public String getClientId() {
        return clientId;
    }
}
