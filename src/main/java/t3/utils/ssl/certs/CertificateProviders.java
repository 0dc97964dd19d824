/*
 * Factory methods that turn file paths, class-path resource names or the host's own stores into
 * CertificateProviders. File and resource providers wrap each name in a CertificateSource and read
 * them through CompositeCertificateProvider. The default provider merges the JVM trust store with
 * the OS-specific stores and tolerates single failures. The shared system instance caches that
 * merged list after its first success.
 */
package t3.utils.ssl.certs;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.mutable.MutableObject;
import org.pmw.tinylog.Logger;

import t3.utils.ExceptionFormatter;
import t3.utils.OperatingSystem;

public class CertificateProviders {

    /**
     * Built when the class loads, but nothing is read until the first getCertificates call; later
     * calls reuse the cached list.
     */
    public static CertificateProvider system = cache( defaultProvider() );


    public static CertificateProvider fromFiles( String... paths ) {

        // List.of rejects null entries with a NullPointerException; no file is opened until
        // getCertificates.
        return fromFileList( List.of( paths ) );
    }

    public static CertificateProvider fromFileList( List<String> paths ) {

        final List<CertificateSource> sources = paths.stream().map( FileCertificateSource::new ).collect( Collectors.toList() );
        return new CompositeCertificateProvider( sources );
    }

    public static CertificateProvider fromResources( String... resourceNames ) {

        return fromResourceList( List.of( resourceNames ) );
    }

    public static CertificateProvider fromResourceList( List<String> resourceNames ) {

        final List<CertificateSource> sources = resourceNames.stream().map( ResourceCertificateSource::new ).collect( Collectors.toList() );
        return new CompositeCertificateProvider( sources );
    }

    public static CertificateProvider defaultProvider() {
        final List<CertificateProvider> sources;

        // The JVM's own trusted certificates are always queried first. Any OS that is neither
        // macOS nor Windows is treated as Linux.
        if( OperatingSystem.isMac() ) {
            sources = List.of(
                    new JavaTrustManagerProvider(),
                    new MacOsKeyStoreCertificateProvider(),
                    new MacOsSystemCertificateProvider()
            );
        }
        else if( OperatingSystem.isWindows() ) {
            sources = List.of(
                    new JavaTrustManagerProvider(),
                    new WindowsCertificateProvider()
            );

        }
        else {
            sources = List.of(
                    new JavaTrustManagerProvider(),
                    new LinuxCertificateProvider()
            );
        }

        return () -> collectCertificates( sources );
    }

    /**
     * A failing provider is logged and skipped, and unchecked exceptions are wrapped as well. It
     * throws only when no certificate came back at all; if every provider returns an empty list
     * without error, the result is an empty list.
     */
    private static List<Certificate> collectCertificates( List<CertificateProvider> providers ) throws CertificateProviderException {

        final List<Certificate> result = new ArrayList<>();
        final List<CertificateProviderException> errors = new ArrayList<>();
        for( CertificateProvider provider : providers ) {
            try {
                result.addAll( provider.getCertificates() );
            }
            catch( CertificateProviderException e ) {
                Logger.warn( e );
                errors.add( e );
            }
            catch( Exception e ) {
                Logger.warn( e );
                errors.add( new CertificateProviderException( ExceptionFormatter.format( e ), e ) );
            }
        }
        if( result.isEmpty() && !errors.isEmpty() ) {
            throw combineErrors( errors );
        }
        // distinct relies on Certificate.equals, which compares encoded forms, so a root found in
        // both the JVM and the OS stores appears once.
        return result.stream().distinct().collect( Collectors.toList() );
    }

    private static CertificateProviderException combineErrors( List<CertificateProviderException> errors ) {

        if( errors.isEmpty() ) {
            throw new IllegalArgumentException( "No errors" );
        }
        // A single error is returned as it is, keeping its cause. Several errors are merged into
        // one message, separated by blank lines, with no cause.
        if( errors.size() == 1 ) {
            return errors.get( 0 );
        }
        return new CertificateProviderException( "no certificates found, multiple errors:\n" +
                                                 errors.stream().map( Throwable::getMessage ).collect( Collectors.joining( "\n\n" ) ) );
    }

    /**
     * A throwing supplier leaves the cache empty, so the next call retries. An empty but
     * successful result is cached, as an immutable copy.
     */
    private static CertificateProvider cache( CertificateProvider supplier ) {

        final MutableObject<List<Certificate>> cached = new MutableObject<>();
        return () -> {
            if( cached.getValue() == null ) {
                cached.setValue( List.copyOf( supplier.getCertificates() ) );
            }
            return cached.getValue();
        };
    }


}
