/*
 * Wraps an operator name as a map key whose equality, hash and text are the name alone, so two
 * keys for $gt are interchangeable in a Predicate2 map.
 */
package t3.utils.mongosql;

/**
 * A key of a Predicate2 map that is an operator name, such as $gt or $and.
 */
public class ComparisonExpression extends FieldKey {

    private final String operator;

    public ComparisonExpression(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * The operator is also the key's operand in a built document.
     */
    public String getOperand() {
        return operator;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComparisonExpression && operator.equals(((ComparisonExpression) o).operator);
    }

    @Override
    public int hashCode() {
        return operator.hashCode();
    }

    @Override
    public String toString() {
        return operator;
    }

    @Override
    void visit(ExpressionVisitor2 visitor, Expression target) {
        // Double dispatch: the key calls the visitor's ComparisonExpression overload with the
        // entry's value, which AbstractVisitor turns into visitComparison.
        visitor.visit(this, target);
    }
}
