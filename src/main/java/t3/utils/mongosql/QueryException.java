/*
 * Signals a failed SQL conversion, passing a message, the parser context where it arose, and
 * either the statement text or a cause to SqlException.
 */
package t3.utils.mongosql;

import org.antlr.v4.runtime.ParserRuleContext;

import t3.utils.errors.SqlException;

/**
 * Exception in the SQL statement conversion.
 */
public class QueryException extends SqlException {

    public QueryException(String message, ParserRuleContext element, String statement) {
        super(message, element, statement);
    }

    public QueryException(String message, ParserRuleContext element, Throwable cause) {
        super(message, element, cause);
    }
}
