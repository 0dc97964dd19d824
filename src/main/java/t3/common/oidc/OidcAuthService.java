package t3.common.oidc;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.api.oidc.OidcLogoutContext;
import t3.common.auth.oidc.model.ItemType;
import t3.common.auth.oidc.model.OidcError;
import t3.common.auth.oidc.model.OidcErrorCode;
import t3.common.auth.oidc.model.SymbolDisplayPart;
import t3.common.auth.oidc.model.error.RefreshErrorResponse;

public class OidcAuthService {

    private final OidcClient client;

    /**
     * Default constructor for OidcAuthService.
     * <p>
     * Initializes the service with a default {@link OidcClient} instance.
     */
    public OidcAuthService() {
        this.client = new OidcClient();
    }

    /**
     * Initiates an interactive login flow using either the Device Authorization flow
     * or the Authorization Code flow.
     * <p>
     * Logic:
     *   - If the callback context requests the device flow, the Device Flow is used.
     *   - Otherwise, it uses the Authorization Code Flow with PKCE.
     *
     * @param callbackContext the context containing connection details and scopes
     * @return an {@link ItemType} with either tokens or failure information
     */
    public ItemType login(OidcCallbackContext callbackContext) {
        try {
            if (callbackContext == null) {
                // A null context gives "Not valid OidcCallbackContext: null".
                return new ItemType(new OidcError("Not valid OidcCallbackContext: " + callbackContext));
            }

            if (callbackContext.isDeviceFlow()) {
                // The device flow never touches the local server config or the callback server.
                return new OidcDeviceFlowHandler(client).authenticate(callbackContext);
            }

            OidcLocalServerConfig serverConfig = OidcLocalServerConfig.getInstance();
            // The shared singleton is updated on every call, so its embedded flag reflects the
            // most recent login.
            serverConfig.setActive(callbackContext.isEmbedded());

            // try-with-resources shuts the callback server down on every return and every
            // exception from authorize.
            try (OidcAuthCodeFlow flow = new OidcAuthCodeFlow(client, serverConfig)) {
                return flow.authorize(callbackContext);
            }
        } catch (Exception e) {
            Logger.error(e);
            return new ItemType(new OidcError(e.getMessage()));
        }
    }

    /**
     * Refreshes the access token using the provided refresh token and client context.
     *
     * @param refreshToken the refresh token previously issued by the IDP
     * @param callbackContext the context with the client ID and issuer URL
     * @return an {@link ItemType} with the new token set or error information
     */
    public ItemType refresh(String refreshToken, OidcCallbackContext callbackContext) {
        try {
            // A null context skips the refresh and reaches the error return at the end.
            if (callbackContext != null) {
                final String clientId = callbackContext.getClientId();
                final String baseIssuer = OidcUtils.normalizeIssuer(callbackContext.getIssuerUrl());

                SymbolDisplayPart providerConfig = client.getProviderConfig(baseIssuer);

                if (providerConfig.getError() != null) {
                    return new ItemType(new OidcError(providerConfig.getError().toString()));
                }

                OidcResult result = client.refreshToken(clientId, refreshToken, providerConfig.getTokenEndpoint());

                if (result.isSuccess()) {
                    return (ItemType) result.getSuccessValue();
                } else {
                    // Any failure value is cast to RefreshErrorResponse. Another type throws, and
                    // the catch below reports it.
                    RefreshErrorResponse error = (RefreshErrorResponse) result.getFailureValue();
                    // A disabled user is detected from the error description text, not from a
                    // separate code field.
                    if(OidcErrorCode.fromCode(error.getErrorDescription()) == OidcErrorCode.DISABLED_USER) {
                        return new ItemType(new OidcError(OidcErrorCode.DISABLED_USER, error.getErrorDescription()));
                    }
                    else {
                        return new ItemType(new OidcError(error.getErrorDescription()));
                    }
                }
            }
            return new ItemType(new OidcError("Not valid OidcCallbackContext: " + callbackContext));

        } catch (Exception e) {
            Logger.error(e);
            return new ItemType(new OidcError(e.getMessage()));
        }
    }

    /**
     * Initiates the logout process by generating the end-session URL and launching it in the default browser.
     *
     * <p>An error result is returned if the context or its ID token hint is missing,
     * the provider configuration cannot be resolved, or the provider has no end-session endpoint.</p>
     *
     * @param logoutContext the context containing issuer URL, client ID, and ID token hint
     * @return an {@link OidcLogoutResult} indicating success or failure
     */
    public OidcLogoutResult logout(OidcLogoutContext logoutContext) {
        try {
            // Without an ID token hint, no request is built and no browser is launched.
            if (logoutContext == null || logoutContext.getIdTokenHint() == null) {
                return new OidcLogoutResult(new Exception("Not valid OidcCallbackContext"));
            }

            String issuerUrl = logoutContext.getIssuerUrl();
            String clientId = logoutContext.getClientId();
            String idTokenHint = logoutContext.getIdTokenHint();

            final String baseIssuer = OidcUtils.normalizeIssuer(issuerUrl);
            SymbolDisplayPart providerConfig = client.getProviderConfig(baseIssuer);

            if (providerConfig.getError() != null) {
                return new OidcLogoutResult(providerConfig.getError());
            }

            String endSessionEndpoint = providerConfig.getEndSessionEndpoint();

            // A blank endpoint means the provider configuration has no end-session URL to open.
            if (StringUtils.isBlank(endSessionEndpoint)) {
                return new OidcLogoutResult(new Exception("Unknown endSessionEndpoint"));
            }

            String endSessionUrl = client.buildLogoutUrl(clientId, idTokenHint, endSessionEndpoint);
            Program.launch(endSessionUrl);
            // Success here only means the browser was launched. It does not confirm that the IDP
            // ended the session.
            return new OidcLogoutResult(true);
        }
        catch (Exception authenticationException) {
            return new OidcLogoutResult(authenticationException);
        }
    }
}
