/*
 * Holds static helpers of the licence package; the one shown renders a certificate as PEM text
 * with Bouncy Castle's writer.
 */
package t3.common.lic2;

import java.io.IOException;
import java.io.StringWriter;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * Key and certificate helpers of the licence package.
 */
public final class KeyPairUtils {

    private KeyPairUtils() {
    }

    /** The certificate as a PEM block ("-----BEGIN CERTIFICATE-----" ... "-----END CERTIFICATE-----"). */
    public static String printCertificateInPEMFormat(X509Certificate certificate) throws IOException {
        StringWriter out = new StringWriter();
        // Closing the writer in try-with-resources flushes it into the StringWriter before
        // toString reads it.
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(certificate);
        }
        return out.toString();
    }
}
