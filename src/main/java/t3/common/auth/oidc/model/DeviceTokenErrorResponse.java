/*
 * Reuses the refresh error's error field and reads it as a device-code poll result, e.g.
 * "authorization_pending" means polling goes on.
 */
package t3.common.auth.oidc.model;

import t3.common.auth.oidc.model.error.RefreshErrorResponse;

/**
 * The token endpoint's error answer to a device-code poll (RFC 8628 3.5).
 */
public class DeviceTokenErrorResponse extends RefreshErrorResponse {

    /** What the answer means for the polling. */
    public OidcPollResult getPollResult() {
        return new OidcPollResult(error);
    }
}
