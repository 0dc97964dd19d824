/*
 * A checked exception that keeps both a message and the underlying cause of the failed read.
 */
package t3.utils;

/**
 * Thrown when stored or typed-in text or fields cannot be read back into the value they describe.
 */
public class ParsingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
