/*
 * Returns one Predicate2 per comparison with its opposite already attached through linkNegation,
 * so later NOT handling can take the negation instead of rebuilding it.
 */
package t3.utils.mongosql;

/**
 * Builds a comparison other than $eq, linked to its negation ($lt with $gte, $lte with $gt, $ne
 * with $eq).
 */
final class ComparisonBuilder {

    private ComparisonBuilder() {
    }

    /**
     * With directOrder both sides are compared as values in $expr (so a field may be compared with
     * another field); otherwise {fld: {op: arg}}.
     */
    static Predicate2 build(Expression fld, Expression arg, String op, boolean directOrder) {
        // Both forms use the same fld and arg objects; only the operator differs.
        String negated = (String) Predicate2.negations.get(op);
        Predicate2 positive = directOrder ? exprForm(fld, op, arg) : Predicate2.ofComparison(fld, Predicate2.ofOperator(op, arg));
        Predicate2 negative = directOrder ? exprForm(fld, negated, arg) : Predicate2.ofComparison(fld, Predicate2.ofOperator(negated, arg));
        positive.linkNegation(negative);
        return positive;
    }

    private static Predicate2 exprForm(Expression fld, String op, Expression arg) {
        ExpressionList arguments = new ExpressionList();
        arguments.add2(Predicate2.asPath(fld));
        arguments.add2(Predicate2.asPath(arg));
        // The operator is applied under $expr to the two paths, so a < b in a join compares the
        // two values within each document.
        return Predicate2.ofOperator("$expr", new CompoundExpression(op, arguments));
    }
}
