package t3.utils.mongosql;

import t3.utils.mongo.sql.parser.SqlParser.GroupByClauseContext;
import t3.utils.mongo.sql.parser.SqlParser.QualifiedNameContext;

public class GroupByClause extends SqlToMongoVisitor {

    private ExpressionList groupKeys = null;

    public GroupByClause(String sql) {
        super(sql);
    }

    /**
     * The key list is reset on each call. Visiting the grouping expressions (not HAVING) routes
     * every column name through addGroupKey.
     */
    public Expression collectGroupBy(GroupByClauseContext ctx) {
        groupKeys = new ExpressionList();
        visit(ctx.expressionList());
        return groupKeys;
    }

    /**
     * Returns null because keys are gathered in groupKeys, not through visitor results. Anything
     * but a plain field is rejected.
     */
    public Expression addGroupKey(QualifiedNameContext ctx) {
        Expression member = super.visitQualifiedName(ctx);
        if (!Expression.isField(member)) {
            throw new IllegalArgumentException("GROUP BY not an identifier");
        }
        groupKeys.add2(member);
        return null;
    }

    /**
     * Every column name under GROUP BY, qualified or not, becomes one group key.
     */
    @Override
    public Expression visitQualifiedName(QualifiedNameContext ctx) {
        return addGroupKey(ctx);
    }

    @Override
    public Object visitGroupByClause(GroupByClauseContext ctx) {
        return collectGroupBy(ctx);
    }

}
