/*
 * Literal for SQL NULL that holds a null value and renders as fixed text.
 */
package t3.utils.mongosql;

public class NullLiteral
        extends LiteralExpression
{
    /**
     * LiteralExpression.of returns this one shared instance for null.
     */
    public final static NullLiteral NULL = new NullLiteral();

    protected NullLiteral()
    {
        super( null );
    }

    @Override
    public String toString()
    {
        return "null (NULL)";
    }
}
