/*
 * Returns the certificates that the JVM's default trust managers accept as issuers, and logs them.
 */
package t3.utils.ssl.certs;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import t3.utils.ExceptionFormatter;
import t3.utils.ssl.CertificateUtils;

class JavaTrustManagerProvider implements CertificateProvider {

    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {
        final List<Certificate> result = new ArrayList<>();

        // the default trust managers' accepted issuers are the JVM's trusted certificates
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
            // A null KeyStore makes the factory load the JVM's default trust store.
            tmf.init( (KeyStore) null );
            // Every returned manager is cast to X509TrustManager. A failed cast, like any other
            // exception here, becomes a CertificateProviderException.
            Stream.of( tmf.getTrustManagers() ).forEach( tm -> result.addAll( Arrays.asList( ((X509TrustManager) tm).getAcceptedIssuers() ) ) );
        }
        catch( Exception e ) {
            throw new CertificateProviderException( ExceptionFormatter.format( e ), e );
        }
        CertificateUtils.logCertificates( "TrustManagerFactory", result );
        return result;
    }
}
