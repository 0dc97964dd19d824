/*
 * Creates a fresh PKCE pair when constructed. 32 random bytes become the verifier as unpadded
 * URL-safe Base64, and the challenge is the SHA-256 of that verifier's ASCII bytes, encoded the
 * same way. Callers get a pair through getInstance and read it through the two getters, and a pair
 * never changes after creation.
 */
package t3.common.auth.pkce;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * A PKCE code verifier and its S256 code challenge (RFC 7636), new for each sign-in.
 */
public final class PkceCodes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String codeVerifier;
    private final String codeChallenge;

    private PkceCodes() {
        // 32 bytes give a 43-character verifier, inside RFC 7636's range of 43 to 128 characters.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        codeVerifier = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        try {
            // The verifier holds only Base64url characters, so US-ASCII encodes it exactly.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
            codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** A new random verifier with its challenge: each call gives other codes. */
    public static PkceCodes getInstance() {
        return new PkceCodes();
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }
}
