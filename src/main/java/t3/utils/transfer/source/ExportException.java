/*
 * Unchecked, so source and target code can throw it without declaring it; the constructors only
 * pass message and cause on to RuntimeException.
 */
package t3.utils.transfer.source;

/**
 * An error that ends a transfer or export: a source or target that cannot be read, written,
 * reached or closed.
 */
public class ExportException extends RuntimeException {

    public ExportException(String message) {
        super(message);
    }

    public ExportException(Throwable cause) {
        super(cause);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
