/*
 * Reads certificates from the macOS keychain through the KeychainStore key store of the Apple
 * security provider and logs them.
 */
package t3.utils.ssl.certs;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import t3.utils.ExceptionFormatter;
import t3.utils.ssl.CertificateUtils;
import t3.utils.ssl.PemFileUtils;

class MacOsKeyStoreCertificateProvider implements CertificateProvider {
    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {
        final List<Certificate> result = new ArrayList<>();
        try {
            // Where the Apple provider is absent, the NoSuchProviderException becomes a
            // CertificateProviderException, which collectCertificates logs and skips.
            KeyStore keyStore = KeyStore.getInstance( "KeychainStore", "Apple" );
            // With a null stream and a null password, the provider loads the store itself and
            // nothing is read from a stream.
            keyStore.load( null, null );
            final List<Certificate> certificates = PemFileUtils.getKeyStoreCertificates( keyStore );
            result.addAll( certificates );
        }
        catch( NoSuchProviderException e ) {
            throw new CertificateProviderException( "Apple KeyStore not found: " + e.getMessage(), e );
        }
        catch( KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e ) {
            throw new CertificateProviderException( "Apple KeyStore: " + ExceptionFormatter.format( e ), e );
        }

        CertificateUtils.logCertificates( "MacOSXKeyStoreCertificateProvider", result );
        return result;
    }

    /**
     * Manual entry point that prints how many certificates were found.
     */
    public static void main( String[] args ) throws CertificateProviderException {
        MacOsKeyStoreCertificateProvider provider = new MacOsKeyStoreCertificateProvider();
        List<Certificate> certificates = provider.getCertificates();
        System.out.println( "Found " + certificates.size() + " certificates" );
    }
}
