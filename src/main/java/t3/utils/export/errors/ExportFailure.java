/*
 * A checked exception with a message and a cause; the narrower export failures extend it.
 */
package t3.utils.export.errors;

/**
 * A failure of an export or import on one value or record.
 */
public class ExportFailure extends Exception {

    public ExportFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
