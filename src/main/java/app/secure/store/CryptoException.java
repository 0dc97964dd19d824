/*
 * Checked exception that wraps the cause of a failed CryptoHelper operation.
 */
package app.secure.store;

/**
 * Exception thrown by CryptoHelper methods
 */
public class CryptoException extends Exception {
    public CryptoException(Throwable e) {
        super(e);
    }
}
