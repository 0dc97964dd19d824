/*
 * A checked error with a message and an optional cause, raised when certificate loading fails.
 */
package t3.utils.ssl.certs;

public class CertificateProviderException extends Exception {

    public CertificateProviderException( String message ) {

        super( message );
    }

    public CertificateProviderException( String message, Throwable cause ) {

        super( message, cause );
    }
}
