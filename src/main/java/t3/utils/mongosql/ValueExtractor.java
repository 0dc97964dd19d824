/*
 * Turns a constant or identifier expression into a plain value, the constant's value or the
 * identifier's column name; every other expression kind throws IllegalArgumentException naming it.
 */
package t3.utils.mongosql;

public class ValueExtractor extends AbstractVisitor {

    /**
     * A fresh visitor per call, so no result carries over between extractions.
     */
    public static Object extractValue(Expression value) {
        ValueExtractor valueExtractor = new ValueExtractor();
        value.accept(valueExtractor);
        return valueExtractor.getResult();
    }

    @Override
    void visitConstant(LiteralExpression constantValue) {
        setResult(constantValue.getValue());
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        // An identifier yields its column name string, not a field reference.
        setResult(identifier.columnName());
    }

    @Override
    void visitAggregate(AggregateFunction aggregate) {
        throw new IllegalArgumentException("unexpected " + aggregate);
    }

    @Override
    void visitStar(StarExpression star) {
        throw new IllegalArgumentException("unexpected " + star);
    }

    @Override
    void visitJoin(JoinClause join) {
        throw new IllegalArgumentException("unexpected " + join);
    }

    @Override
    void visitComparison(ComparisonExpression comparison, Expression operator) {
        throw new IllegalArgumentException("unexpected " + operator);
    }

    @Override
    void visitFieldExpression(FieldNameKey field, Expression identifier) {
        throw new IllegalArgumentException("unexpected " + identifier);
    }

    @Override
    void visitFunctionCall(AggregateNode function, Expression aggregate) {
        throw new IllegalArgumentException("unexpected " + aggregate);
    }
}
