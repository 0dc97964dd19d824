/*
 * A marker expression whose text is "*"; visitors receive it through their own visit overload for
 * this type.
 */
package t3.utils.mongosql;

/**
 * The * of SELECT * or COUNT(*).
 */
public class StarExpression extends Expression {

    public StarExpression() {
        super("*");
    }

    @Override
    public String toString() {
        return "* (STAR)";
    }

    @Override
    public void accept(ExpressionVisitor2 visitor) {
        visitor.visit(this);
    }
}
