/*
 * Carries the SQL text and a reason for a statement that failed to translate, and prefixes the
 * message with the position of the parse-tree node at fault.
 */
package t3.utils.errors;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A SQL statement that cannot be translated. The message names the line and column of the part
 * of the statement at fault, when that part is known.
 */
public class SqlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String sql;
    private final String reason;
    private ParserRuleContext context;

    public SqlException(String sql, ParserRuleContext context, String message) {
        this(sql, context, null, message, null);
    }

    public SqlException(String sql, ParserRuleContext context, Throwable cause) {
        // cause must not be null; its message becomes the reason.
        this(sql, context, null, cause.getMessage(), cause);
    }

    public SqlException(String sql, ParserRuleContext context, String statement, String message, Throwable cause) {
        super(message, cause);
        this.sql = sql;
        this.reason = message;
        this.context = context;
    }

    /**
     * Keeps the first (innermost) context: that is where the fault is.
     */
    public void attachContext(ParserRuleContext context) {
        // Code nearer the fault attaches first, so contexts attached later by outer callers are
        // ignored.
        if (this.context == null) {
            this.context = context;
        }
    }

    public String getSql() {
        return sql;
    }

    @Override
    public String getMessage() {
        if (context == null || context.getStart() == null) {
            return reason;
        }
        return "line " + context.getStart().getLine() + ":" + context.getStart().getCharPositionInLine() + " " + reason;
    }
}
