/*
 * Gson fills the fields from the JSON answer, mapping the snake_case keys by @SerializedName; a
 * key missing from the answer leaves its field null.
 */
package t3.common.auth.oidc.model;

import java.time.Duration;

import com.google.gson.annotations.SerializedName;

/**
 * A provider's answer to a device authorization request (RFC 8628 3.2).
 */
public class OidcTokenInfo {

    @SerializedName("device_code")
    private String deviceCode;
    @SerializedName("user_code")
    private String userCode;
    @SerializedName("verification_uri")
    private String verificationUri;
    private Integer interval;

    /** How long to wait between polls; 5 seconds when the provider does not say. */
    public Duration getInterval() {
        // Example: interval 10 gives 10 seconds; no interval gives 5 seconds.
        return Duration.ofSeconds(interval == null ? 5 : interval);
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    public String getUserCode() {
        return userCode;
    }
}
