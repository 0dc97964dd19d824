/*
 * Builds the IN predicate and its NOT IN negation around one shared ExpressionList, so both forms
 * always list the same values.
 */
package t3.utils.mongosql;

import java.util.Collections;

/**
 * x IN (a, b): {x: {$in: [a, b]}}, linked to NOT IN ({x: {$nin: [a, b]}}).
 */
public class InListExpression extends Predicate2 {

    /**
     * A single value stands for a list of one. The values are constants, so the plain form serves
     * joined queries too; directOrder is not needed here.
     */
    public InListExpression(Expression fld, Expression values, boolean directOrder) {
        // x IN 3 arrives as a bare expression and becomes the list [3].
        ExpressionList list = values instanceof ExpressionList ? (ExpressionList) values
                : new ExpressionList(Collections.singleton(values));
        putEntry(toKey(fld), Predicate2.ofOperator("$in", list));
        linkNegation(Predicate2.ofComparison(fld, Predicate2.ofOperator("$nin", list)));
    }
}
