/*
 * Visitor that turns a result column's expression into an Expression by delegating to the
 * inherited visit. It also carries a DISTINCT flag, which is only stored and read here.
 */
package t3.utils.mongosql;

import t3.utils.mongo.sql.parser.SqlParser.ResultColumnContext;

public class ExpressionVisitor
        extends SqlToMongoVisitor
{
    private boolean distinct;

    public ExpressionVisitor( String sql )
    {
        super( sql );
    }

    public Expression evaluate( ResultColumnContext ctx )
    {
        return (Expression)visit( ctx.expression() );
    }


    public void setDistinct( boolean distinct )
    {
        this.distinct = distinct;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    @Override
    public Object visitResultColumn( ResultColumnContext ctx )
    {
        return evaluate( ctx );
    }
}
