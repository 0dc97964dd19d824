/*
 * Collects the columns of a join's ON condition: identifiers and field operands go into a set that
 * is then stored on the join. Constants and any comparison other than equality raise
 * NotImplementedException; other expression kinds fall through to the base class rejection.
 */
package t3.utils.mongosql;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Collects the identifiers of a JOIN ON condition, which may only be a single field comparison.
 */
public class JoinClause2 extends ClauseVisitor {

    @Override
    protected String getClauseName() {
        return "JOIN";
    }

    /**
     * A set, so a column named twice in one condition is kept once.
     */
    private Set<Identifier> joinColumns = new HashSet();

    public JoinClause2(QueryContext queryContext) {
        super(queryContext);
    }

    public void applyJoin(JoinClause join) {
        Predicate2 condition = join.getCondition();

        // Only CROSS joins may omit ON; they then get an empty column set.
        if (condition == null) {
            if (join.getJoinType() != JoinType.CROSS) {
                throw new IllegalArgumentException(join.getJoinType() + " JOIN requires an ON expression");
            }
        }
        else {
            condition.accept(this);
        }
        join.setColumns(joinColumns);
    }

    @Override
    void visitConstant(LiteralExpression constantValue) {
        rejectUnsupportedJoin();
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        joinColumns.add(identifier);
    }

    @Override
    void visitComparison(ComparisonExpression comparison, Expression operator) {
        // The operator is compared as a MongoDB operator name, so only "$eq" passes.
        if (!comparison.getOperator().equals("$eq")) {
            rejectUnsupportedJoin();
        }
    }

    @Override
    void visitFieldExpression(FieldNameKey field, Expression identifier) {
        joinColumns.add(field.getField());
    }

    private void rejectUnsupportedJoin() {
        throw new NotImplementedException(getClauseName() + " clause currently supports only a single field comparison, e.g. ON t1.a = t2.b");
    }
}
