/*
 * Merges the certificates of the Windows-ROOT and Windows-MY key stores, root store first, and
 * logs each list. A failure in either store aborts the whole provider, with no partial result.
 */
package t3.utils.ssl.certs;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import t3.utils.ExceptionFormatter;
import t3.utils.ssl.CertificateUtils;
import t3.utils.ssl.PemFileUtils;

class WindowsCertificateProvider implements CertificateProvider {


    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {
        final List<Certificate> rootCertificates = loadKeyStore( "Windows-ROOT" );
        CertificateUtils.logCertificates( "Windows-ROOT", rootCertificates );

        final List<Certificate> myCertificates = loadKeyStore( "Windows-MY" );
        CertificateUtils.logCertificates( "Windows-MY", myCertificates );
        final  List<Certificate> certificates = new ArrayList<>();
        certificates.addAll( rootCertificates );
        // Duplicates between the two stores are kept here; collectCertificates removes them when
        // this runs inside the default provider.
        certificates.addAll( myCertificates );

        return certificates;
    }

    /**
     * The argument is the key store type. Loading with a null stream and a null password lets the
     * provider read the OS store itself, and failures get a 'Windows KeyStore' prefix.
     */
    private List<Certificate> loadKeyStore( String windowsProviderName ) throws CertificateProviderException {
        try {
            KeyStore keystore = KeyStore.getInstance( windowsProviderName );
            keystore.load( null, null );
            return PemFileUtils.getKeyStoreCertificates( keystore );
        }
        catch( KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e ) {
            throw new CertificateProviderException( "Windows KeyStore: " + ExceptionFormatter.format( e ), e );
        }
    }

    /**
     * Manual entry point that prints how many certificates were found.
     */
    public static void main( String[] args ) throws CertificateProviderException {
        WindowsCertificateProvider provider = new WindowsCertificateProvider();
        List<Certificate> certificates = provider.getCertificates();
        System.out.println( "Found " + certificates.size() + " certificates" );
    }
}
