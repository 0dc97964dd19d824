/*
 * Turns ORDER BY into one sort predicate. Each term becomes a one-entry map from its field or
 * aggregate to 1 for ascending or -1 for descending, and the terms are merged in order.
 */
package t3.utils.mongosql;

import java.util.stream.Collectors;

import t3.utils.mongo.sql.parser.SqlParser.OrderingTermContext;
import t3.utils.mongo.sql.parser.SqlParser.OrderByClauseContext;

public class OrderByVisitor
        extends SqlToMongoVisitor
{
    public OrderByVisitor( String sql )
    {
        super( sql );
    }

    public Expression visitOrderItem( OrderingTermContext ctx )
    {
        Expression item = (Expression)  this.visit( ctx.expression() );

        if( ctx.collateClause() != null )
            throw new QueryException( sql, ctx, "COLLATION clause is not supported" );

        try
        {
            return  Predicate2.ofComparison( item, LiteralExpression.of( ctx.descendingMarker() != null ? -1 : 1 ) );
        }
        catch( Exception e )
        {
            throw new QueryException( sql, ctx, e );
        }
    }

    public Expression visitListExpr( OrderByClauseContext listExpr )
    {
        // Each term is visited through visitOrderingTerm. A repeated field keeps its first
        // position but takes the last direction, so ORDER BY a, b, a DESC gives {a: -1, b: 1}.
        return Predicate2.merge( listExpr.orderingTerm().stream().map( this::visit )
                .map( Predicate2.class::cast ).collect( Collectors.toList() ) );
    }

    @Override
    public Object visitOrderByClause( OrderByClauseContext ctx )
    {
        return visitListExpr( ctx );
    }

    @Override
    public Object visitOrderingTerm( OrderingTermContext ctx )
    {
        return visitOrderItem( ctx );
    }
}
