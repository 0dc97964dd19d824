/*
 * Lists the certificates of the macOS System keychain by running the security command and parsing
 * its PEM output. The command runs on one shared worker thread, and the caller waits at most three
 * seconds. The child process is kept in a static field, so a timeout or a new run can kill it.
 */
package t3.utils.ssl.certs;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import t3.utils.ExceptionFormatter;
import t3.utils.NamedThread;
import t3.utils.ssl.CertificateUtils;

class MacOsSystemCertificateProvider implements CertificateProvider {
    /**
     * The command is split on whitespace into its argument list, so no argument here may contain a
     * space.
     */
    private final static String keychainCommand = "/usr/bin/security find-certificate -a -p /Library/Keychains/System.keychain";
    /**
     * There is only one worker thread, so concurrent calls queue up and run one command at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor( r -> new NamedThread( r, "MacOSXSystemCertificateProviderThread" ) );
    private static Process process;

    @Override
    public List<Certificate> getCertificates() throws CertificateProviderException {
        final Future<List<Certificate>> future = executor.submit( this::loadKeychainCertificates );
        try {
            // Any failure, whether a timeout, an interruption or a wrapped loading error, kills
            // the child process and is reported with the same timeout prefix.
            return future.get( 3, TimeUnit.SECONDS );
        }
        catch( Exception e ) {
            destroyProcess();
            throw new CertificateProviderException( "Apple System KeyStore timeout: " + ExceptionFormatter.format( e ), e );
        }
    }

    public List<Certificate> loadKeychainCertificates() throws CertificateProviderException {
        final List<Certificate> certificates;
        try( InputStream stream = startKeychainProcess() ) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance( "X.509" );
            // generateCertificates reads concatenated certificates until the command's output
            // ends.
            certificates = new ArrayList<>( certificateFactory.generateCertificates( stream ) );
        }
        catch( InterruptedException | IOException | CertificateException e ) {
            throw new CertificateProviderException( "Apple System KeyStore: " + ExceptionFormatter.format( e ), e );
        }
        CertificateUtils.logCertificates( "MacOSXSystemCertificateProvider", certificates );
        return certificates;
    }

    private static void destroyProcess() {
        if( process != null && process.isAlive() ) {
            process.destroyForcibly();
        }
    }

    private static InputStream startKeychainProcess() throws IOException, InterruptedException {
        // Kills any earlier command that is still running, so this field tracks at most one live
        // process.
        destroyProcess();
        process = new ProcessBuilder( keychainCommand.split( "\\s+" ) ).start();
        return process.getInputStream();
    }

    public static void main( String[] args ) throws CertificateProviderException {
        MacOsSystemCertificateProvider provider = new MacOsSystemCertificateProvider();
        List<Certificate> certificates = provider.getCertificates();
        System.out.println( "Found " + certificates.size() + " certificates" );
    }


}
