/*
 * Loads the CA bundle file at a fixed path through a file-based provider and logs the certificates
 * it found.
 */
package t3.utils.ssl.certs;

import java.security.cert.Certificate;
import java.util.List;

import t3.utils.ssl.CertificateUtils;

class LinuxCertificateProvider implements CertificateProvider {
    private static final String caBundlePath = "/etc/ssl/certs/ca-certificates.crt";

    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {
        // A missing or unreadable bundle that yields no certificates surfaces as a
        // CertificateProviderException from the composite provider.
        List<Certificate> certificates = CertificateProviders.fromFiles( caBundlePath ).getCertificates();
        CertificateUtils.logCertificates( "LinuxCertificateProvider", certificates );
        return certificates;
    }

    /**
     * Manual entry point that prints how many certificates were found.
     */
    public static void main( String[] args ) throws CertificateProviderException {
        LinuxCertificateProvider provider = new LinuxCertificateProvider();
        List<Certificate> certificates = provider.getCertificates();
        System.out.println( "Found " + certificates.size() + " certificates" );
    }


}
