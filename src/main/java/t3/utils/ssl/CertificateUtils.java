/*
 * Helpers for logging and formatting certificates and for fetching the certificates a TLS server
 * presents. X.509 certificates are rendered as PEM through KeyPairUtils and any other certificate
 * type through toString. fetchServerCertificates opens a connection that accepts any self-signed
 * certificate and any host name, logs the connection details and returns the server's chain.
 */
package t3.utils.ssl;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;

public class CertificateUtils
{

    public static void logCertificates(String message, List certs)
    {
        Logger.debug("{}: found {} certificates", message, certs.size());

        // The full dump is written only when this system property is present, whatever its value.
        // Otherwise only the count is logged.
        if (System.getProperties().containsKey("3t.logCertificates"))
        {
            final String certsAsText = formatCertificateCollection(certs);
            Logger.debug(certsAsText);
        }
    }

    public static String formatCertificates(Certificate[] certs)
    {
        return formatCertificateCollection(Arrays.asList(certs));
    }

    public static String formatCertificateCollection(Collection certs)
    {
        // Entries are concatenated with no separator between them.
        return (String) certs.stream()
            .map(cert -> formatCertificate((Certificate) cert))
            .collect(Collectors.joining());
    }

    private static String formatCertificate(Certificate cert)
    {
        try
        {
            if (cert instanceof X509Certificate)
            {
                return KeyPairUtils.printCertificateInPEMFormat((X509Certificate) cert);
            }
            // Non-X.509 certificates fall back to their own string form.
            return cert.toString();
        }
        catch (IOException e)
        {
            // The IOException is logged and a placeholder text is returned, so one unprintable
            // certificate does not stop the rest of the collection from being formatted.
            Logger.error(e);
        }

        return "Error when trying to get a string representation of the certificate";
    }

    public static Certificate[] fetchServerCertificates(URL url, Proxy proxy)
    {
        // Any failure below leaves this empty array in place, so the method never returns null.
        Certificate[] certificates = new Certificate[0];

        try
        {
            // The cast requires an https URL. Any other scheme throws ClassCastException, which
            // the catch below turns into an empty result.
            HttpsURLConnection connection = proxy == null ? (HttpsURLConnection) url.openConnection() : (HttpsURLConnection) url.openConnection(proxy);
            // The relaxed socket factory and host name check let the handshake complete, so the
            // server's certificates can be read even when they would not validate normally.
            connection.setSSLSocketFactory(SslFactoryBuilder.create().acceptAnySelfSigned().build());
            connection.setHostnameVerifier((hostname, session) -> true); // accept any host

            connection.connect();

            StringBuilder info = new StringBuilder();
            info.append("Https Connection info:").append(System.lineSeparator());
            info.append("Cipher suite:").append(connection.getCipherSuite()).append(System.lineSeparator());
            info.append("Peer principal:").append(connection.getPeerPrincipal()).append(System.lineSeparator());
            info.append("Server certificates:").append(System.lineSeparator());
            info.append(formatCertificates(connection.getServerCertificates()));
            info.append(System.lineSeparator());

            // The chain is read again after building the log text and must be read before
            // disconnect, which ends the connection.
            certificates = connection.getServerCertificates();
            connection.disconnect();
            Logger.debug(info.toString());
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        return certificates;
    }
}
