/*
 * Wraps one X509Certificate and converts it to and from standard Base64 of its DER bytes, the form
 * the licence registry and the licence server exchange. Decoding trims the text, then parses it
 * with the platform's X.509 factory.
 */
package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * An X.509 certificate of the licence package, kept and exchanged as Base64 of its DER encoding.
 */
public final class Certificate3T {

    private final X509Certificate inner;

    public Certificate3T(X509Certificate inner) {
        this.inner = inner;
    }

    /** Decodes Base64 DER; a malformed value throws IllegalArgumentException. */
    public static Certificate3T fromBase64Encoded(String encoded) {
        try {
            // Trimming drops surrounding whitespace and line ends. Bad Base64 inside the text
            // throws IllegalArgumentException straight from the decoder.
            byte[] der = Base64.getDecoder().decode(encoded.trim());
            return new Certificate3T((X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der)));
        } catch (CertificateException e) {
            // Parse failures are rethrown unchecked, so callers can map values inside streams
            // without a checked exception.
            throw new IllegalArgumentException("Not a certificate", e);
        }
    }

    public String encodeBase64() {
        try {
            // getEncoded gives the DER form, so the result round-trips through fromBase64Encoded.
            return Base64.getEncoder().encodeToString(inner.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public X509Certificate getInner() {
        return inner;
    }
}
