/*
 * Turns a parsed FROM clause into an ordered list of JoinClause entries. The first table becomes a
 * CROSS entry with no condition, and each later table becomes an entry with its own join type and
 * optional ON predicate. Table names, aliases and ON expressions are each parsed by a fresh
 * SqlToMongoVisitor over the same SQL text. The aggregateResult and defaultResult overrides make
 * ANTLR's default child walk concatenate child lists, so a node without its own handler still
 * yields a list. INDEXED, table functions, nested SELECT, NATURAL joins, unnamed join types and ON
 * with CROSS all raise QueryException.
 */
package t3.utils.mongosql;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import t3.utils.mongo.sql.parser.SqlParser.JoinConstraintContext;
import t3.utils.mongo.sql.parser.SqlParser.JoinOperatorContext;
import t3.utils.mongo.sql.parser.SqlParser.JoinSourceContext;
import t3.utils.mongo.sql.parser.SqlParser.TableSourceContext;

/**
 * Parses a FROM clause.
 */
public class FromClauseVisitor extends SqlVisitorBase {

    public FromClauseVisitor(String sql) {
        super(sql);
    }

    @Override
    public List<JoinClause> visitTableSource(TableSourceContext ctx) {

        // Each unsupported table form is refused before the name is parsed.
        if (ctx.indexedClause() != null)
            throw new QueryException(sql, ctx, "INDEXED clause is not supported");
        if (ctx.tableFunction() != null)
            throw new QueryException(sql, ctx, "Table functions are not supported");
        if (ctx.nestedSelect() != null)
            throw new QueryException(sql, ctx, "Nested SELECT statements are not supported");

        SqlToMongoVisitor visitor1 = new SqlToMongoVisitor(sql);
        Expression tableName = (Expression) visitor1.visit(ctx.tableName());
        // The name has to come back as an Identifier, and its columnName() text becomes the
        // entry's name.
        if (!(tableName instanceof Identifier))
            throw new RuntimeException("unexpected result for table name parsing: " + tableName);
        String fromKey = ((Identifier) tableName).columnName();

        String asKey = null;
        if (ctx.tableAlias() != null) {
            SqlToMongoVisitor visitor2 = new SqlToMongoVisitor(sql);
            Expression tableAlias = (Expression) visitor2.visit(ctx.tableAlias());
            if (!(tableAlias instanceof Identifier))
                throw new RuntimeException("unexpected result for table alias parsing: " + tableAlias);
            asKey = ((Identifier) tableAlias).columnName();
        }

        // A lone table is returned as a one-element list with CROSS type and no condition, so
        // visitJoinSource can parse every table position with this method and take get(0).
        return Lists.newArrayList(new JoinClause(JoinType.CROSS, fromKey, asKey, null));
    }

    @Override
    public List<JoinClause> visitJoinSource(JoinSourceContext ctx) {

        // parse first table
        List<JoinClause> joinClauses = visitTableSource(ctx.tableSource(0));

        // add all joins to the current set of drivers
        int joinCount = (ctx.getChildCount() - 1) / 3;
        // Children are the first table followed by triples of operator, table and constraint, so 7
        // children give (7-1)/3 = 2 joins; the assert checks that no partial triple is left over.
        assert (ctx.getChildCount() - 1) % 3 == 0;
        for (int i = 0; i < joinCount; i++) {

            JoinOperatorContext joinOperatorContext = ctx.joinOperator(i);
            if (joinOperatorContext.naturalKeyword() != null)
                throw new QueryException(sql, joinOperatorContext, "NATURAL JOIN is not possible without a schema");

            // LEFT is checked first, then INNER, then CROSS; an operator with none of them gives
            // null, which is rejected just below.
            JoinType joinType =
                    joinOperatorContext.leftKeyword() != null
                            ? JoinType.LEFT
                            : joinOperatorContext.innerKeyword() != null
                            ? JoinType.INNER
                            : joinOperatorContext.crossKeyword() != null
                            ? JoinType.CROSS
                            : null;
            if (joinType == null)
                throw new QueryException(sql, joinOperatorContext, "type of JOIN must be specified (INNER, LEFT or CROSS)");

            // The joined table is parsed like a lone table, and only its name and alias are kept;
            // its placeholder CROSS type is dropped.
            JoinClause anotherJoin = visitTableSource(ctx.tableSource(i + 1)).get(0);
            assert anotherJoin.getCondition() == null;

            Expression joinCondition = null;

            JoinConstraintContext joinConstraintContext = ctx.joinConstraint(i);
            // An ON expression is allowed only for LEFT and INNER joins and must parse to a
            // Predicate2, so a constant such as ON 1 is refused. Without ON, the condition stays
            // null even for INNER or LEFT.
            if (joinConstraintContext.expression() != null) {
                if (joinType == JoinType.CROSS)
                    throw new QueryException(sql, joinOperatorContext, "CROSS JOIN does not require an ON expression");

                SqlToMongoVisitor visitor = new SqlToMongoVisitor(sql);
                joinCondition = (Expression) visitor.visit(joinConstraintContext.expression());
                if (!(joinCondition instanceof Predicate2))
                    throw new QueryException(sql, joinConstraintContext, "JOIN constraint must be an expression, not a constant value");
            }

            joinClauses.add(new JoinClause(joinType, anotherJoin.getName(), anotherJoin.getAlias(), (Predicate2) joinCondition));
        }

        return joinClauses;
    }

    /**
     * Appends nextResult to aggregatedResult in place and returns that same list; a null child
     * result is skipped.
     */
    protected List mergeResults(List aggregatedResult, List nextResult) {
        if (nextResult != null)
            aggregatedResult.addAll(nextResult);
        return aggregatedResult;
    }

    /**
     * Each call returns a new mutable list, so separate walks never share one accumulator.
     */
    protected List emptyResult() {
        return new ArrayList();
    }

    @Override
    protected Object aggregateResult(Object aggregate, Object nextResult) {
        return mergeResults((List) aggregate, (List) nextResult);
    }

    @Override
    protected Object defaultResult() {
        return emptyResult();
    }
}
