/*
 * Holds a string constant; getString casts the stored value back, and toString quotes it through
 * Identifier.quoteString for display.
 */
package t3.utils.mongosql;

/**
 * A string constant.
 */
public class StringLiteral extends LiteralExpression {

    public StringLiteral(String value) {
        super(value);
    }

    public String getString() {
        return (String) getValue();
    }

    @Override
    public String toString() {
        return Identifier.quoteString(getString()) + " (STRING)";
    }
}
