/*
 * Reads the nonce claim directly from the payload segment of the ID token and compares it with the
 * expected value. isSupported tells from the provider configuration whether the check applies.
 */
package t3.common.oidc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import t3.common.auth.oidc.model.SymbolDisplayPart;

/**
 * Checks the nonce of an ID token against the one sent with the sign-in request.
 */
public class OidcNonceValidator {

    /** Whether the provider lists "nonce" among the claims its tokens carry. */
    public boolean isSupported(SymbolDisplayPart providerConfig) {
        return providerConfig.supportsClaim("nonce");
    }

    /** Whether the ID token's "nonce" claim is the given nonce; false without an ID token. */
    public boolean validate(String idToken, String nonce) {
        // A JWT has header, payload and signature parts separated by dots; fewer than two parts
        // means there is no payload to read.
        if (idToken == null || idToken.split("\\.").length < 2) {
            return false;
        }
        // The JDK's URL decoder accepts the unpadded base64url of JWT segments.
        String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
        JsonElement claim = JsonParser.parseString(payload).getAsJsonObject().get("nonce");
        // A missing claim fails, and a null expected nonce never equals a claim.
        return claim != null && claim.getAsString().equals(nonce);
    }
}
