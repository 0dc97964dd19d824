package t3.utils.mongosql;

import t3.utils.sql.query.parser.GroupByNode;
import t3.utils.sql.query.parser.IdentifierNode;

public class GroupByClause extends SqlToMongoVisitor {

    private SymbolDisplayPart groupKeys = null;

    public GroupByClause(String sql) {
        super(sql);
    }

    /**
     * The key list is reset on each call. Visiting the children routes every identifier through
     * addGroupKey.
     */
    public Expression collectGroupBy(GroupByNode ctx) {
        groupKeys = new SymbolDisplayPart();
        super.visitGroupBy(ctx);
        return groupKeys;
    }

    /**
     * Returns null because keys are gathered in groupKeys, not through visitor results. Anything
     * but a plain field is rejected.
     */
    public Expression addGroupKey(IdentifierNode ctx) {
        Expression member = (Expression) super.visitIdentifier(ctx);
        if (!Expression.isField(member)) {
            throw new IllegalArgumentException("GROUP BY not an identifier");
        }
        groupKeys.add2(member);
        return null;
    }

    /**
     * Every identifier under GROUP BY becomes a group key.
     */
    @Override
    public Object visitIdentifier(IdentifierNode ctx) {
        return addGroupKey(ctx);
    }

    @Override
    public Object visitGroupBy(GroupByNode ctx) {
        return collectGroupBy(ctx);
    }

}
