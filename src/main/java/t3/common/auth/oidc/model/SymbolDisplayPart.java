package t3.common.auth.oidc.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * An identity provider's configuration, as its discovery document
 * ({@code /.well-known/openid-configuration}) gives it, or the error that kept it from being read.
 */
public class SymbolDisplayPart {

    @SerializedName("authorization_endpoint")
    private String authorizationEndpoint;
    @SerializedName("token_endpoint")
    private String tokenEndpoint;
    @SerializedName("end_session_endpoint")
    private String endSessionEndpoint;
    @SerializedName("device_authorization_endpoint")
    private String deviceEndpoint;
    @SerializedName("scopes_supported")
    private List<String> scopesSupported;
    @SerializedName("claims_supported")
    private List<String> claimsSupported;
    private transient OidcError error;

    /** For the JSON reader. */
    public SymbolDisplayPart() {
    }

    public SymbolDisplayPart(OidcError error) {
        this.error = error;
    }

    /** Why the configuration could not be read, or null when it was. */
    public OidcError getError() {
        return error;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getEndSessionEndpoint() {
        return endSessionEndpoint;
    }

    public String getDeviceEndpoint() {
        return deviceEndpoint;
    }

    /** Whether the provider lists the scope; a provider that lists none supports none. */
    public boolean supportsScope(String scope) {
        return scopesSupported != null && scopesSupported.contains(scope);
    }

    /** Whether the provider lists the claim among those its tokens carry. */
    public boolean supportsClaim(String claim) {
        return claimsSupported != null && claimsSupported.contains(claim);
    }
}
