/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package t3.utils.mongo.sql.errors;

/**
 * A SQL script that holds no statement the SQL tab can run, or no statement at the caret.
 */
public class SqlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlParseException(String message) {
        super(message);
    }
}
