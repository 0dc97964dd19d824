/*
 * A checked exception that carries only a message, so callers must catch it or declare it.
 */
package eldanex.gui;

/**
 * Thrown when a hint is not an index name or specification the index hint editor can show.
 */
public class InvalidHintException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidHintException(String message) {
        super(message);
    }
}
