package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.util.Strings;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.model.ItemType;
import t3.common.auth.oidc.model.OidcError;
import t3.common.auth.oidc.model.SymbolDisplayPart;
import t3.common.oidc.server.AuthServer;
import t3.common.oidc.server.ServerConfig;
import t3.common.auth.pkce.PkceCodes;

/**
 * Represents an OAuth2 Authorization Code Flow with PKCE support.
 * <p>
 * This flow involves launching the IDP authorization URL in a browser,
 * waiting for the redirect with an authorization code, and exchanging it for tokens.
 */
public class OidcAuthCodeFlow extends AbstractOidcFlow implements AutoCloseable {

    /**
     * Each flow has its own callback server. close() shuts it down, so callers should use
     * try-with-resources.
     */
    private final AuthServer callbackServer;
    private final OidcClient client;
    private final OidcNonceValidator nonceValidator;

    /**
     * Constructs the OIDC Authorization Code Flow handler.
     *
     * @param client       the OIDC client
     * @param serverConfig the server config used for the redirect handling
     */
    public OidcAuthCodeFlow(OidcClient client, ServerConfig serverConfig) {
        this.client = client;
        this.callbackServer = new AuthServer(serverConfig);
        this.nonceValidator = new OidcNonceValidator();
    }

    /**
     * Executes the authorization code flow with PKCE.
     *
     * @param authRequest the callback context containing connection details
     * @return an {@link ItemType} containing token information or failure details
     * @throws Exception if the flow fails due to a network, I/O, or unexpected error
     */
    public ItemType authorize(OidcCallbackContext authRequest) throws Exception {
        SymbolDisplayPart providerConfig = resolveProvider(authRequest);

        // A provider error returns before the callback server is started.
        if (providerConfig.getError() != null) {
            return new ItemType(new OidcError(providerConfig.getError().toString()));
        }

        List<String> additionalScopes = authRequest.getAdditionalScopes();
        Logger.info("OIDC additional request scopes: " + additionalScopes);

        String scope = buildScopes(additionalScopes, providerConfig);

        // Checked before the callback server starts, which close() would otherwise wait on.
        if (authRequest.isNonceRequired() && !nonceValidator.isSupported(providerConfig)) {
            return new ItemType(new OidcError("The requested nonce parameter is not supported by the Identity Provider"));
        }

        // The server must be listening before the browser is launched, or the redirect back from
        // the IDP could be missed.
        callbackServer.start();
        String redirectUri = callbackServer.getBaseUrl();
        // A new random state is made for each call. It is compared with the state the IDP sends
        // back, to match the redirect to this request.
        String state = newRandomString();

        // The challenge and the later verifier must come from this same pkceCodes object, or the
        // code exchange fails.
        PkceCodes pkceCodes = PkceCodes.getInstance();
        String codeChallenge = pkceCodes.getCodeChallenge();

        String clientId = authRequest.getClientId();
        String authorizationEndpoint = providerConfig.getAuthorizationEndpoint();

        URIBuilder uriBuilder = new URIBuilder(authorizationEndpoint)
                .addParameter("client_id", clientId)
                .addParameter("scope", scope)
                .addParameter("response_type", "code")
                .addParameter("redirect_uri", redirectUri)
                .addParameter("state", state)
                .addParameter("code_challenge", codeChallenge)
                .addParameter("code_challenge_method", "S256");

        // The nonce is created unconditionally but only added to the URL when required.
        String nonce = newRandomString();

        if (authRequest.isNonceRequired()) {
            uriBuilder.addParameter("nonce", nonce);
        }

        String authorizationUrl = uriBuilder.toString();

        Logger.info("OIDC Authorization URL: " + authorizationUrl);

        Program.launch(authorizationUrl);

        // This blocks until the redirect arrives or the timeout completes the future.
        AuthFailure authResponse = awaitCallback();

        if (!Strings.isBlank(authResponse.getError())) {
            return new ItemType(new OidcError(authResponse.getError() + "\n" + authResponse.getErrorDescription()));
        }

        String returnedState = authResponse.getState();
        // A missing returned state is null, which never equals state, so a response without state
        // is rejected.
        if (!state.equals(returnedState)) {
            Logger.error("'request state' = [" + state + "] 'response state' from  the IDP = [" + returnedState + "]");
            return new ItemType(new OidcError("Invalid state"));
        }

        String code = authResponse.getCode();
        String tokenEndpoint = providerConfig.getTokenEndpoint();
        String codeVerifier = pkceCodes.getCodeVerifier();

        OidcTokenRequest tokenRequest = new OidcTokenRequest();
        tokenRequest.setClientId(clientId);
        tokenRequest.setScope(scope);
        // This must be the same redirect URI that was sent in the authorization request.
        tokenRequest.setRedirectUri(redirectUri);
        tokenRequest.setCode(code);
        tokenRequest.setTokenEndpoint(tokenEndpoint);
        tokenRequest.setCodeVerifier(codeVerifier);

        ItemType tokens = client.exchangeCode(tokenRequest);

        if (authRequest.isNonceRequired()) {
            if (!nonceValidator.validate(tokens.getIdToken(), nonce)) {
                return new ItemType(new OidcError("Nonce validation failed"));
            }
        }

        return tokens;
    }

    /**
     * Waits for a callback from the IDP to be received via local server redirect.
     *
     * @return the {@link AuthFailure} containing parameters from the redirect
     * @throws InterruptedException if the thread is interrupted
     * @throws ExecutionException   if an error occurs during callback handling
     */
    private AuthFailure awaitCallback() throws InterruptedException, ExecutionException {
        // On timeout the future completes with an error, so the error check in authorize reports
        // it. Example: 5 minutes gives 300,000 ms.
        AuthFailure timeoutResult = AuthFailure.empty().withError("Response from the IDP timed out.");
        long timeout = Duration.ofMinutes(callbackServer.getTimeout()).toMillis();
        return (AuthFailure) callbackServer.getAuthFuture()
                .completeOnTimeout(timeoutResult, timeout, TimeUnit.MILLISECONDS)
                .get();
    }

    /**
     * Resolves the IDP configuration based on the authorization request context.
     *
     * @param authRequest the login context
     * @return the resolved {@link SymbolDisplayPart}
     */
    private SymbolDisplayPart resolveProvider(OidcCallbackContext authRequest) {
        String issuerUrl = authRequest.getIssuerUrl();
        String baseIssuer = OidcUtils.normalizeIssuer(issuerUrl);
        return client.getProviderConfig(baseIssuer);
    }

    /**
     * Cleans up resources and shuts down the local callback server.
     */
    @Override
    public void close() {
        // Waits up to 10 s for the server to stop.
        callbackServer.shutdown(10, TimeUnit.SECONDS);
    }

    /**
     * Cancels an ongoing callback and shuts down the server immediately.
     */
    public void cancelCallback() {
        // A 1 ms grace period makes this an almost immediate stop.
        callbackServer.shutdown(1, TimeUnit.MILLISECONDS);
    }
}
