/*
 * Supplies a list of certificates or fails with CertificateProviderException.
 */
package t3.utils.ssl.certs;

import java.security.cert.Certificate;
import java.util.List;

@FunctionalInterface
public interface CertificateProvider {

    List<Certificate> getCertificates() throws CertificateProviderException;
}
