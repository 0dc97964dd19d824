/*
 * Reads PEM text from each CertificateSource in order, keeps only the BEGIN/END blocks and parses
 * them into certificates. A failing source is logged and skipped, so getCertificates fails only
 * when no source produced any certificate.
 */
package t3.utils.ssl.certs;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;

final class CompositeCertificateProvider implements CertificateProvider {

    protected final List<CertificateSource> sources;

    public CompositeCertificateProvider( List<CertificateSource> sources ) {

        // The list is copied, so later changes to the caller's list don't affect this provider.
        this.sources = new ArrayList<>();
        this.sources.addAll( sources );
    }

    private List<Certificate> readCertificates( CertificateSource source ) throws Exception {

        final String pemCertificates;
        try( InputStream inputStream = source.openStream() ) {
            // The whole stream is read into memory as UTF-8 before any parsing starts.
            pemCertificates = IOUtils.toString( inputStream, StandardCharsets.UTF_8 );
        }
        final String certificates = extractPemBlocks( pemCertificates );

        final List<Certificate> result = new ArrayList<>();
        try( InputStream is = IOUtils.toInputStream( certificates, StandardCharsets.UTF_8 ) ) {
            BufferedInputStream bis = new BufferedInputStream( is );
            CertificateFactory certificateFactory = new CertificateFactory();
            // Parses one certificate after another until the buffered stream reports no bytes
            // left; a null result is skipped and does not end the loop.
            while( true ) {
                if( bis.available() <= 0 ) {
                    break;
                }
                Certificate certificate = (Certificate) certificateFactory.engineGenerateCertificate( bis );
                if( certificate != null ) {
                    result.add( certificate );
                }
            }
        }
        return result;
    }

    /**
     * Keeps the lines from a '-----BEGIN ' line through the next '-----END ' line, both included.
     * For '# Root', BEGIN, base64, END, the last three lines are kept. The block label is not
     * checked.
     */
    private String extractPemBlocks( String certificates ) {

        final List<String> result = new ArrayList<>();
        boolean active = false;
        // Both LF and CRLF endings are accepted; the kept lines are rejoined with LF.
        for( String line : certificates.split( "\\r?\\n" ) ) {
            if( line.startsWith( "-----BEGIN " ) ) {
                active = true;
            }
            if( active ) {
                result.add( line );
            }
            if( line.startsWith( "-----END " ) ) {
                active = false;
            }
        }
        return String.join( "\n", result );
    }

    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {

        final List<Certificate> certificates = new ArrayList<>();
        CertificateProviderException failure = null;
        for( CertificateSource source : sources ) {
            try {
                certificates.addAll( readCertificates( source ) );
            }
            catch( Exception e ) {
                // Only the latest failure is kept, and its message names the source through
                // toString.
                failure = new CertificateProviderException(
                        String.format( "%s (%s)", ExceptionFormatter.format( e ), source.toString() ), e );
                Logger.warn( failure, "Error reading certificates. Will be choked and remaining sources will still be read" );
            }
        }
        // With the first file missing and a second holding three certificates, those three are
        // returned and nothing is thrown. With no sources at all, the result is an empty list.
        if( failure != null && certificates.isEmpty() ) {
            throw failure;
        }
        Logger.debug( "Found {0} certificates", certificates.size() );
        return certificates;
    }
}
