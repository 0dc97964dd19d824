/*
 * Marks a value whose form the export cannot take; it is a kind of ExportFailure.
 */
package t3.utils.export.errors;

/**
 * An export or import failure on a value of a form it cannot take.
 */
public class ExportFormatException extends ExportFailure {

    public ExportFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
