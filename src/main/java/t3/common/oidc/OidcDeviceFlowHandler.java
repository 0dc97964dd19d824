package t3.common.oidc;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.model.DeviceTokenErrorResponse;
import t3.common.auth.oidc.model.ItemType;
import t3.common.auth.oidc.model.OidcError;
import t3.common.auth.oidc.model.OidcPollError;
import t3.common.auth.oidc.model.OidcPollResult;
import t3.common.auth.oidc.model.OidcTokenInfo;
import t3.common.auth.oidc.model.SymbolDisplayPart;

/**
 * Handles the OAuth2 Device Authorization Flow (aka Device Code Flow).
 * <p>
 * This flow allows users to authenticate on a separate device (like a browser on their phone)
 * while the application waits for authentication to complete.
 * <p>
 * Steps:
 *   1. Request a device code from the authorization server.
 *   2. Display a verification URL and user code to the user.
 *   3. Poll the token endpoint until the user completes authentication or the process times out.
 */
public class OidcDeviceFlowHandler extends AbstractOidcFlow {

    private final OidcClient client;
    private final OidcNonceValidator nonceValidator;

    /**
     * Constructs an OidcDeviceFlowHandler with a given OIDC client.
     *
     * @param client the {@link OidcClient} used to interact with the IDP
     */
    public OidcDeviceFlowHandler(OidcClient client) {
        this.client = client;
        this.nonceValidator = new OidcNonceValidator();
    }

    /**
     * Initiates the device authorization flow.
     *
     * @param authRequest the callback context containing client ID, issuer URL, scopes, and display info
     * @return an {@link ItemType} containing either a token result or an error
     */
    public ItemType authenticate(OidcCallbackContext authRequest) {
        final String clientId = authRequest.getClientId();
        final String issuerUrl = authRequest.getIssuerUrl();

        List<String> additionalScopes = authRequest.getAdditionalScopes();
        Logger.info("OIDC additional request scopes: " + additionalScopes);

        String baseIssuer = OidcUtils.normalizeIssuer(issuerUrl);
        SymbolDisplayPart providerConfig = client.getProviderConfig(baseIssuer);

        if (providerConfig.getError() != null) {
            return new ItemType(new OidcError(providerConfig.getError().toString()));
        }

        String scope = buildScopes(additionalScopes, providerConfig);
        String deviceEndpoint = providerConfig.getDeviceEndpoint();

        DeviceCodeRequest deviceCodeRequestBody = new DeviceCodeRequest()
                .setClientId(clientId)
                .setScope(scope)
                .setDeviceEndpoint(deviceEndpoint);

        // A fresh nonce is made on every call, but it is only sent when the context requires it.
        // The same value is checked against the ID token after polling.
        String nonce = newRandomString();
        if (authRequest.isNonceRequired()) {
            if (!nonceValidator.isSupported(providerConfig)) {
                return new ItemType(new OidcError("The requested nonce parameter is not supported by the Identity Provider"));
            }
            deviceCodeRequestBody = deviceCodeRequestBody.setNonce(nonce);
        }

        // 1. Request the device code from the IDP
        OidcResult deviceCodeResult = client.requestDeviceCode(deviceCodeRequestBody);
        if (deviceCodeResult.isFailure()) {
            return new ItemType(new OidcError((String) deviceCodeResult.getFailureValue()));
        }

        // The success value of requestDeviceCode is cast to OidcTokenInfo. Any other type throws
        // here, and authenticate does not catch it.
        OidcTokenInfo deviceCode = (OidcTokenInfo) deviceCodeResult.getSuccessValue();
        Duration pollInterval = deviceCode.getInterval();
        String devCode = deviceCode.getDeviceCode();

        String tokenEndpoint = providerConfig.getTokenEndpoint();

        String verificationUri = deviceCode.getVerificationUri();
        String userCode = deviceCode.getUserCode();

        // 2. Show UI dialog to user with the verification URL and code
        OidcDeviceCodeDialog codeDisplayDialog = new OidcDeviceCodeDialog();
        // Polling starts as soon as the show request is queued. It does not wait for the dialog to
        // appear.
        codeDisplayDialog.showCodeDialog(verificationUri, userCode, authRequest.getConnectionName());

        // 3. Poll the token endpoint until success, error, or timeout
        ItemType result = pollForTokens(clientId, devCode, tokenEndpoint, pollInterval,
                Duration.ofMinutes(OidcLocalServerConfig.getInstance().getTimeout()));
        // This runs for every outcome of pollForTokens, since that method turns every exception
        // into an error result.
        codeDisplayDialog.closeDialog();
        String idToken = result.getIdToken();

        // The nonce check also runs on error or timeout results, so a failed nonce check can
        // replace the original error message.
        if (authRequest.isNonceRequired()) {
            if (!nonceValidator.validate(idToken, nonce)) {
                return new ItemType(new OidcError("Nonce validation failed"));
            }
        }

        return result;
    }

    /**
     * Polls the token endpoint until the user completes authentication,
     * a terminal error occurs, or the timeout is reached.
     *
     * @param clientId      the client ID used for the request
     * @param deviceCode    the device code obtained from the IDP
     * @param tokenEndpoint the URL of the token endpoint
     * @param pollInterval  the interval between polls
     * @param timeout       the maximum time to wait for the user
     * @return the token result if successful, or an error object
     */
    private ItemType pollForTokens(String clientId,
                                     String deviceCode, String tokenEndpoint, Duration pollInterval, Duration timeout) {
        try {
            // The deadline uses the monotonic clock, so changes to the wall clock do not affect
            // it. With the configured 5 minutes, the deadline is now plus 300,000,000,000 ns.
            long timeoutNanos = System.nanoTime() + timeout.toNanos();

            // Initial wait before first poll
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis());
            // The initial sleep counts against the timeout. A last poll may start just before the
            // deadline, so the total time can exceed the timeout by one interval plus one request.
            while (System.nanoTime() < timeoutNanos) {
                OidcResult result = client.pollDeviceToken(clientId, deviceCode, tokenEndpoint);

                if (result.isSuccess()) {
                    return (ItemType) result.getSuccessValue();
                }

                // Every non-success value is cast to DeviceTokenErrorResponse. Any other type
                // throws ClassCastException, which the generic catch below turns into an error
                // result.
                DeviceTokenErrorResponse error = (DeviceTokenErrorResponse) result.getFailureValue();
                OidcPollResult pollResult = error.getPollResult();

                // A successful poll result means the user has not finished yet, so polling
                // continues. Any other result is terminal and ends the flow.
                if (!pollResult.isSuccess()) {
                    Logger.warn(pollResult.getErrorCode());
                    return new ItemType(new OidcError("Error: " + pollResult.getErrorCode() + "\nError description: " + error.getErrorDescription()));
                }

                if (pollResult.getErrorType() == OidcPollError.SLOW_DOWN) {
                    pollInterval = pollInterval.plusSeconds(5);
                }
                waitForPollInterval(pollInterval, pollResult);
            }

            return new ItemType(new OidcError("Response from the IDP timed out."));

        } catch (InterruptedException e) {
            Logger.warn("Operation canceled by user");
            return new ItemType(new OidcError("Operation canceled by user"));
        } catch (Exception e) {
            // e.getMessage() may be null, so the error text can be null.
            Logger.error(e);
            return new ItemType(new OidcError(e.getMessage()));
        }
    }

    /**
     * Waits between polls based on error conditions from the IDP.
     *
     * @param pollInterval  the standard polling interval
     * @param pollResult    the result type of the poll, including specific errors
     * @throws InterruptedException if sleep is interrupted
     */
    private void waitForPollInterval(Duration pollInterval, OidcPollResult pollResult) throws InterruptedException {
        // The caller has already added 5 s to the interval for each SLOW_DOWN (RFC 8628 3.5).
        // Any other non-terminal type polls again at once.
        if (pollResult.getErrorType() == OidcPollError.AUTHORIZATION_PENDING) {
            Logger.warn("OIDC Device auth flow - AUTHORIZATION_PENDING");
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis());
        } else if (pollResult.getErrorType() == OidcPollError.SLOW_DOWN) {
            Logger.warn("OIDC Device auth flow - SLOW_DOWN");
            TimeUnit.MILLISECONDS.sleep(pollInterval.toMillis());
        }
    }
}
