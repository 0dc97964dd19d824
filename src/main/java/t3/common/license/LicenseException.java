/*
 * Unchecked license failure, created from either a message or a cause.
 */
package t3.common.license;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(Throwable t) {
        super(t);
    }
}
