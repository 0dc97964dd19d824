/*
 * Checked exception thrown by SecureStore methods, wrapping a cause or carrying a message.
 */
package app.secure.store;

/**
 * Exception thrown by SecureStore methods
 */
public class StoreException extends Exception {
    public StoreException(Throwable e) {
        super(e);
    }

    public StoreException(String s) {
        super(s);
    }
}
