/*
 * Fluent builder of the device authorization request. Client id, scope and nonce go into an
 * ordered form map and the endpoint is kept apart. OidcClient.requestDeviceCode reads both through
 * the package-private getters.
 */
package t3.common.oidc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device authorization request (RFC 8628 3.1).
 */
public class DeviceCodeRequest {

    /**
     * Fields are sent in the order they were set; a null value stays in the map but is skipped
     * when OidcClient encodes the form.
     */
    private final Map<String, String> form = new LinkedHashMap<>();
    private String deviceEndpoint;

    public DeviceCodeRequest setClientId(String clientId) {
        form.put("client_id", clientId);
        return this;
    }

    public DeviceCodeRequest setScope(String scope) {
        form.put("scope", scope);
        return this;
    }

    public DeviceCodeRequest setDeviceEndpoint(String deviceEndpoint) {
        this.deviceEndpoint = deviceEndpoint;
        return this;
    }

    public DeviceCodeRequest setNonce(String nonce) {
        form.put("nonce", nonce);
        return this;
    }

    String getDeviceEndpoint() {
        return deviceEndpoint;
    }

    /** The request's form fields. */
    Map<String, String> getForm() {
        // Returns the live map itself, not a copy.
        return form;
    }
}
