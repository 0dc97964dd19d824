/*
 * Wraps one AggregateFunction as a FieldKey so an aggregate can sit in an expression tree.
 * Equality and hashing depend only on the wrapped function, and visit hands this node and its
 * parent to the visitor's aggregate-node callback.
 */
package t3.utils.mongosql;

import java.util.Objects;

public class AggregateNode extends FieldKey {
    private AggregateFunction aggregate;

    public AggregateNode(AggregateFunction aggregate) {
        this.aggregate = aggregate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact-class check means an instance of a subclass never equals a plain
        // AggregateNode, even when both wrap the same function.
        if (o == null || getClass() != o.getClass())
            return false;
        AggregateNode that = (AggregateNode) o;
        return Objects.equals(aggregate, that.aggregate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(aggregate);
    }

    @Override
    public String toString() {
        return aggregate.toString();
    }

    /**
     * The alias is the function's call text, and HavingClause uses it as the operand that names
     * the computed value.
     */
    public String getAlias() {
        return aggregate.functionCall();
    }

    public AggregateFunction getAggregate() {
        return aggregate;
    }

    @Override
    void visit(ExpressionVisitor2 visitor, Expression parent) {
        visitor.visitAggregateNode(this, parent);
    }
}
