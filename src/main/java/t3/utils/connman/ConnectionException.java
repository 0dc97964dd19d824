/*
 * A checked exception for failed connections, carrying a message and, when the second constructor
 * is used, the underlying cause.
 */
package t3.utils.connman;

/**
 * A connection to a server could not be made or used.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
