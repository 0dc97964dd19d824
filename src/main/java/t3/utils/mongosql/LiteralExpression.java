/*
 * Base for literal values: the factory of picks a subclass from the runtime type, and accept sends
 * every literal to visitLiteral.
 */
package t3.utils.mongosql;

import java.util.regex.Pattern;

import org.bson.Document;

public abstract class LiteralExpression
        extends Expression
{
    protected LiteralExpression( Object value )
    {
        super( value );
    }

    /**
     * Checks run in order: null yields the shared NULL instance, String, Pattern and Document get
     * their own types, and anything else, numbers included, becomes an ObjectLiteral.
     */
    public static LiteralExpression of( Object value )
    {
        if( value == null )
            return NullLiteral.NULL;
        if( value instanceof String )
            return new StringLiteral( (String)value );
        if( value instanceof Pattern )
            return new RegexExpression( (Pattern)value );
        if( value instanceof Document )
            return new BsonDocumentExpression( (Document)value );

        return new ObjectLiteral( value );
    }

    @Override
    public void accept( ExpressionVisitor2 visitor )
    {
        visitor.visitLiteral( this );
    }
}
