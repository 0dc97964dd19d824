/*
 * Base type for parsed query terms: it stores one value, derives equality and hashing from the
 * text that toString produces, and routes visitors through accept. Every subclass must override
 * toString, because equals and hashCode call it and the default throws NotImplementedException.
 * Static helpers classify an expression as a field, aggregate, literal, reference or value.
 */
package t3.utils.mongosql;

import org.apache.commons.lang3.NotImplementedException;

public abstract class Expression {
    private final Object value;
    /**
     * Filled on the first equals or hashCode call and reused after that.
     */
    private String cachedText = null;

    public Expression(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        throw new NotImplementedException(getClass().getSimpleName() + " must override toString()");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Expression that = (Expression) o;
        // Same class plus the same rendered text means equal, so two separately built literals
        // that render alike compare equal.
        return this.renderText().equals(that.renderText());
    }

    @Override
    public int hashCode() {
        return renderText().hashCode();
    }

    /**
     * Synchronized so that concurrent first calls fill the cache only once.
     */
    private synchronized String renderText() {
        if (this.cachedText == null) this.cachedText = toString();
        return this.cachedText;
    }

    protected Object getValue() {
        return this.value;
    }

    public void accept(ExpressionVisitor2 visitor) {
        visitor.visitUnsupported(this);
    }

    public static boolean isField(Expression expression) {
        return expression instanceof Identifier;
    }

    public static boolean isAggregate(Expression expression) {
        return expression instanceof AggregateFunction;
    }

    public static boolean isLiteral(Expression expression) {
        return expression instanceof LiteralExpression;
    }

    public static boolean isReference(Expression expression) {
        return isField(expression) || isAggregate(expression);
    }

    public static boolean isValue(Expression expression) {
        return isLiteral(expression) || isReference(expression);
    }
}
