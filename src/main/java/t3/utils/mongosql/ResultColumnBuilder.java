/*
 * Turns the SELECT column list of a parse tree into either an ExpressionList of column expressions
 * or a StarExpression. visitResultColumns maps each column through visitResultColumn, which
 * rejects table-qualified columns and aliases and hands plain expressions to the inherited visit.
 */
package t3.utils.mongosql;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.mongo.sql.parser.SqlParser.ResultColumnContext;
import t3.utils.mongo.sql.parser.SqlParser.ResultColumnsContext;

/**
 * takes in a parse tree rooted at resultColumns and produces an expression list of the result columns, or a star expression for *
 */
public class ResultColumnBuilder extends SqlToMongoVisitor {
    public ResultColumnBuilder(String sql) {
        super(sql);
    }

    public Expression visitResultColumns(ResultColumnsContext ctx) {
        // Columns keep the order in which they were written.
        List<Expression> result = ctx.resultColumn().stream().map(this::visitResultColumn).collect(Collectors.toList());
        // null == *
        if (result.stream().anyMatch(Objects::isNull)) {
            return new StarExpression();
        }
        return new ExpressionList(result);
    }

    public Expression visitResultColumn(ResultColumnContext ctx) {
        if (ctx.tableName() != null) {
            throw new QueryException(this.sql, ctx,  "No support for result column by table name");
        }

        // A column with no expression is the bare * form; it returns before the alias check, so no
        // alias is looked at for it.
        if (ctx.expression() == null) {
            return new StarExpression();
        }

        if (ctx.columnAlias() != null) {
            throw new QueryException(this.sql, ctx, "column aliases are not supported");
        }

        // Whatever the inherited visitor builds for the expression is cast to Expression; any
        // other result type throws ClassCastException.
        return (Expression) visit(ctx.expression());
    }
}
