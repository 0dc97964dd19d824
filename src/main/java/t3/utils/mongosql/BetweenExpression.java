/*
 * Builds the range test from two ComparisonBuilder comparisons joined by $and, and stores the
 * negated form alongside.
 */
package t3.utils.mongosql;

import java.util.Arrays;

/**
 * x BETWEEN low AND high: {x: {$gte: low, $lte: high}}, linked to NOT BETWEEN
 * ({$or: [{x: {$lt: low}}, {x: {$gt: high}}]}).
 */
public class BetweenExpression extends Predicate2 {

    /**
     * With directOrder the bounds are compared in $expr, as other comparisons are then.
     */
    public BetweenExpression(Expression fld, Expression low, Expression high, boolean directOrder) {
        Predicate2 from = ComparisonBuilder.build(fld, low, "$gte", directOrder);
        Predicate2 to = ComparisonBuilder.build(fld, high, "$lte", directOrder);
        // BETWEEN 1 AND 5 on x gives {$and: [{x: {$gte: 1}}, {x: {$lte: 5}}]}.
        putEntry(FieldKey.ofName("$and"), new ExpressionList(Arrays.asList(from, to)));
        // By De Morgan, not (x ≥ low and x ≤ high) is x < low or x > high, so the $or takes each
        // side's linked negation.
        linkNegation(Predicate2.ofOperator("$or", new ExpressionList(Arrays.asList(from.getNegation(), to.getNegation()))));
    }
}
