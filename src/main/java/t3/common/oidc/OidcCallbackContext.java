/*
 * Everything a sign-in flow needs from its caller: the issuer, the client id and extra scopes,
 * switches for the nonce, the device flow and the embedded result pages, and a name for messages.
 */
package t3.common.oidc;

import java.util.List;

/**
 * What a sign-in needs to know: the identity provider, the client, the scopes and how to sign in.
 */
public interface OidcCallbackContext {

    /** Scopes to ask for besides "openid"; may be null. */
    List<String> getAdditionalScopes();

    String getClientId();

    String getIssuerUrl();

    /** Whether a nonce is sent and then checked in the ID token. */
    boolean isNonceRequired();

    /** Whether the sign-in uses the device-code flow instead of the browser's code flow. */
    boolean isDeviceFlow();

    /** Whether the browser ends on the local server's own result pages. */
    boolean isEmbedded();

    /** The name shown to the user for what is signed in to. */
    String getConnectionName();
}
