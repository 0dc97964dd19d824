package t3.utils.mongosql;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.errors.SqlException;
import t3.utils.mongo.sql.parser.SqlBaseVisitor;
import t3.utils.mongo.sql.parser.SqlParser.UnexpectedContext;

public class SqlVisitorBase extends SqlBaseVisitor {

    protected final String sql;

    public SqlVisitorBase(String sql) {
        this.sql = sql;
    }

    /**
     * Returns substring corresponding to a {@link ParserRuleContext} as it is found in SQL.
     * <p>
     * Note that ANTLR parser skips whitespaces and comments and lots of context is missed.
     * Try to use this method if you're unsure and want more context.
     *
     * @param node a parser rule node to get text for
     * @return part of the original SQL statement for the given rule node
     */
    public String sourceText(ParserRuleContext node) {
        // A missing start token falls back to 0, and a missing stop token falls back to the last
        // character.
        int leftBorder = node.getStart() != null ? node.getStart().getStartIndex() : 0;
        int rightBorder = node.getStop() != null ? node.getStop().getStopIndex() : sql.length() - 1;

        // A span of one character or less returns the whole SQL text.
        if (leftBorder < rightBorder) {
            // The stop index is inclusive, hence the +1: start 7 and stop 10 give substring(7,
            // 11), four characters.
            return sql.substring(leftBorder, rightBorder + 1);
        } else {
            return sql;
        }
    }

    @Override
    public Object visitErrorNode(ErrorNode node) {
        // An error node has no rule context, so none is attached.
        throw new SqlException(sql, null, "Unexpected token " + node.getText());
    }

    @Override
    public Object visitUnexpected(UnexpectedContext ctx) {
        throw new SqlException(sql, ctx, "Unexpected token: " + sourceText(ctx));
    }

    /**
     * <p>
     * Wraps standard exception into {@link SqlException} with an additional info about SQL context.
     * <p>
     * Note that only the exception itself is wrapped but not the underlying cause.
     * However, the cause stack trace is injected into a new wrapper exception.
     *
     * @param ctx a context that triggered the error
     * @param t   a throwable to wrap
     * @return wrapper exception with the message and the context details
     */
    protected SqlException wrapError(ParserRuleContext ctx, Throwable t) {
        // An existing SqlException is returned as is, with context attached, so nested visits do
        // not wrap it twice.
        if (t instanceof SqlException) {
            ((SqlException) t).attachContext(ctx);
            return (SqlException) t;
        }

        SqlException sqlException = new SqlException(sql, ctx, null, t.getMessage(), t);
        sqlException.setStackTrace(t.getStackTrace());

        return sqlException;
    }
}
