/*
 * Persists the license token in a named PropertyStore as two strings: the base64 token certificate
 * and the base64 chain certificates joined by semicolons. readToken decodes and verifies both on
 * every call and returns null for missing, malformed or unverifiable data, so any token it returns
 * has passed LicenseTokenVerifier.verify. A static verified flag caches whether the stored token
 * reports VERIFIED. That flag is recomputed at construction and after each saveToken.
 */
package t3.common.license;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.utils.storage.PropertyStore;

public class TokenStore {

    private static final String USAGE_TOKEN_KEY = "usage_token";
    private static final String CERTIFICATE_CHAIN_KEY = "certificate_chain";
    private static final String LAST_REFRESH_KEY = "last_refresh_attempt";

    private static TokenStore instance;

    private final PropertyStore propertyStore;
    /**
     * Static but set by instance methods; it holds only the result of the latest
     * refreshVerifiedFlag call.
     */
    private static boolean verified = false;

    /**
     * Lazily opens the backing store on first use; synchronized so only one instance is created.
     */
    public static synchronized TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore(PropertyStore.open("usage_token_store"));
        }
        return instance;
    }

    private TokenStore(PropertyStore ps) {
        this.propertyStore = ps;
        refreshVerifiedFlag();
    }

    public LicenseToken readToken() {

        String strUsageCert = propertyStore.getProperty(USAGE_TOKEN_KEY, null);
        String strCertificateChain = propertyStore.getProperty(CERTIFICATE_CHAIN_KEY, null);

        // Both keys must be non-blank; if either is missing the result is null.
        if (StringUtils.isBlank(strUsageCert) || StringUtils.isBlank(strCertificateChain)) {
            return null;
        }

        LicenseToken token;

        try {
            Certificate3T certificate = Certificate3T.fromBase64Encoded(strUsageCert);

            Set set = new HashSet();
            // Splits on the same separator saveToken joins with; base64 text never contains a
            // semicolon. One element that fails to decode aborts the whole read.
            String[] elements = strCertificateChain.split(";");
            for (String element : elements) {
                set.add(Certificate3T.fromBase64Encoded(element));
            }

            token = new LicenseToken(certificate, set);
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }

        try {
            // Runs on every read, so a stored token that no longer chains to a trusted root reads
            // as null.
            LicenseTokenVerifier.verify(token);
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }

        return token;
    }

    public void saveToken(LicenseToken token) {

        try {
            if (token == null) {
                // Clearing both keys makes readToken report no token.
                propertyStore.setProperty(USAGE_TOKEN_KEY, null);
                propertyStore.setProperty(CERTIFICATE_CHAIN_KEY, null);
            } else {
                String encodedToken = token.getTokenCertificate().encodeBase64();

                List encodedCertificates = new ArrayList();
                for (Certificate3T certificate : (Set<Certificate3T>) token.getCertificateChain()) {
                    encodedCertificates.add(certificate.encodeBase64());
                }
                String strCertificateChain = String.join(";", encodedCertificates);

                propertyStore.setProperty(USAGE_TOKEN_KEY, encodedToken);
                propertyStore.setProperty(CERTIFICATE_CHAIN_KEY, strCertificateChain);
            }

            // Errors are logged and swallowed, so callers such as LicenseManager.refresh cannot
            // tell that a save failed.
            propertyStore.save();
        } catch (Exception ex) {
            Logger.error(ex);
        }

        // Runs even after a failed save and recomputes the flag from whatever is stored.
        refreshVerifiedFlag();
    }

    public Instant getLastRefreshAttempt() {
        String attemptTime = propertyStore.getProperty(LAST_REFRESH_KEY, null);
        // Instant.parse reads the ISO-8601 text written by saveLastRefreshAttempt.
        return attemptTime == null ? null : Instant.parse(attemptTime);
    }

    public void saveLastRefreshAttempt(Instant ts) {
        if (ts == null) {
            propertyStore.setProperty(LAST_REFRESH_KEY, null);
        } else {
            propertyStore.setProperty(LAST_REFRESH_KEY, ts.toString());
        }
        propertyStore.save();
    }

    private void refreshVerifiedFlag() {
        // Goes through readToken, so decoding and chain verification are included; a null or
        // non-VERIFIED token sets the flag to false.
        LicenseToken licenseToken = readToken();
        boolean tokenVerified = licenseToken != null
                && licenseToken.getVerificationStatus() == VerificationStatus.VERIFIED;

        verified = tokenVerified;
    }

    public static boolean isVerified() {
        return verified;
    }
}
