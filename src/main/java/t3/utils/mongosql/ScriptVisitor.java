/*
 * Turns each statement of a parsed script into a ParsedQuery, in script order, using a fresh
 * SqlPlanBuilder over the same SQL text for every statement.
 */
package t3.utils.mongosql;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.sql.parser.SqlParser.ScriptContext;
import t3.utils.mongo.sql.parser.SqlParser.StatementContext;

/**
 * Turns a script into its statements, each with its place in the text. A statement that cannot
 * be translated keeps its place and gives its error when it is run.
 */
public class ScriptVisitor extends SqlVisitorBase {

    public ScriptVisitor(String sql) {
        super(sql);
    }

    @Override
    public List<ParsedQuery> visitScript(ScriptContext ctx) {
        List<ParsedQuery> statements = new ArrayList<>();
        for (StatementContext statement : ctx.statement()) {
            try {
                // Because a new builder is made for each statement, no builder instance state
                // carries from one statement into the next.
                statements.add((ParsedQuery) new SqlPlanBuilder(sql).visit(statement));
            } catch (RuntimeException e) {
                // The caught exception is kept inside the anonymous query, so the list still has
                // one entry per statement and the error surfaces only when toAggregate is called.
                statements.add(new ParsedQuery(sql, statement) {
                    @Override
                    public t3.utils.query.command.CollectionAccess toAggregate() {
                        throw e;
                    }
                });
            }
        }
        return statements;
    }
}
