/*
 * Validates one SQL clause by visiting its expression tree: every visit method throws an
 * IllegalArgumentException naming the clause, so a subclass overrides only the expression kinds
 * its clause allows. Subclasses share one QueryContext, through which they read and write the
 * query's joins, GROUP BY set and select items. Name checks read the joins from that context, so
 * the FROM clause must have stored them before any other clause checks identifiers.
 */
package t3.utils.mongosql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base visitor for a single clause: every kind of expression is rejected unless a subclass accepts it.
 */
public abstract class ClauseVisitor extends AbstractVisitor {

    /**
     * Set once at construction; subclasses reach query state only through getQueryContext.
     */
    private QueryContext queryContext;

    public ClauseVisitor(QueryContext queryContext) {
        this.queryContext = queryContext;
    }

    protected QueryContext getQueryContext() {
        return queryContext;
    }

    /**
     * Prefix of every rejection message, e.g. "FROM" gives "FROM clause may not contain constant
     * values".
     */
    protected abstract String getClauseName();

    @Override
    void visitConstant(LiteralExpression constantValue) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain constant values");
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain identifiers");
    }

    @Override
    void visitAggregate(AggregateFunction aggregate) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain aggregates");
    }

    @Override
    void visitStar(StarExpression star) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain *");
    }

    @Override
    void visitJoin(JoinClause join) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain joins");
    }

    @Override
    void visitComparison(ComparisonExpression comparison, Expression operator) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain operator expressions");
    }

    @Override
    void visitFieldExpression(FieldNameKey field, Expression identifier) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain identifier expressions");
    }

    @Override
    void visitFunctionCall(AggregateNode function, Expression aggregate) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain aggregate expressions");
    }

    /**
     * Passes when the context reports the column name as unambiguous; otherwise throws, listing
     * each join's effective name with a dot, e.g. joins t1 and t2 give "must be prefixed with t1.
     * or t2.".
     */
    protected final void checkResolvable(Identifier identifier) {
        if (getQueryContext().isUnambiguous(identifier.columnName())) {
            return;
        }
        List<String> tables = getQueryContext().getJoins().stream().map(join -> join.getEffectiveName() + ".")
            .collect(Collectors.toList());
        throw new IllegalArgumentException(identifier + " cannot be unambiguously resolved, must be prefixed with " +
                        String.join(" or ", tables));
    }

    /**
     * COUNT(*) has no identifier, so only aggregates over a column are checked.
     */
    protected final void checkAggregate(AggregateFunction aggr) {
        Identifier identifier = aggr.identifier();
        if (identifier != null) {
            checkResolvable(identifier);
        }
    }

    /**
     * Compares every ordered pair, an identifier with itself included, and adds the second
     * whenever the first is qualified by it; the same identifier can be added more than once.
     */
    protected static List<Identifier> findMatchingIdentifiers(Collection<Identifier> identifiers1) {
        List<Identifier> result = new ArrayList<>();
        identifiers1.forEach(identifier -> identifiers1.forEach(identifier1 -> {
            if (identifier.isQualifiedBy(identifier1)) {
                result.add(identifier1);
            }
        }));
        return result;
    }
}
