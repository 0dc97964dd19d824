/*
 * Key type for predicate maps, with factories for a name, an identifier or an aggregate;
 * subclasses dispatch to the visitor through visit.
 */
package t3.utils.mongosql;

public abstract class FieldKey {

    abstract void visit(ExpressionVisitor2 visitor, Expression target);

    public static FieldKey ofName(String name) {
        return new ComparisonExpression(name);
    }

    public static FieldKey ofField(Identifier field) {
        return new FieldNameKey(field);
    }

    public static FieldKey ofAggregate(AggregateFunction aggregate) {
        return new AggregateNode(aggregate);
    }

}
