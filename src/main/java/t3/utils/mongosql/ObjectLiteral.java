/*
 * Keeps the value unchanged and only overrides toString to add the upper-cased class name.
 */
package t3.utils.mongosql;

/**
 * A constant other than a string, null, pattern or document: a number, boolean, date or BSON
 * value.
 */
public class ObjectLiteral extends LiteralExpression {

    public ObjectLiteral(Object value) {
        super(value);
    }

    @Override
    public String toString() {
        // An Integer 5 prints as "5 (INTEGER)".
        return getValue() + " (" + getValue().getClass().getSimpleName().toUpperCase() + ")";
    }
}
