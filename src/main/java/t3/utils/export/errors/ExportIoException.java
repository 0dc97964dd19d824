/*
 * Marks a value that could not be read; it is a kind of ExportFailure.
 */
package t3.utils.export.errors;

/**
 * An export or import failure on a value that cannot be read.
 */
public class ExportIoException extends ExportFailure {

    public ExportIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
