/*
 * Unchecked, so SQL failures pass through callers without throws clauses while keeping the
 * SQLException as cause.
 */
package t3.veltavio;

/**
 * A SQL database refused or failed a statement, or could not be reached.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
