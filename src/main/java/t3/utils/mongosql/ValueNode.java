/*
 * Abstract Expression base whose constructor only passes its value up.
 */
package t3.utils.mongosql;

public abstract class ValueNode extends Expression {

    public ValueNode(Object value) {
        super(value);
    }
}
