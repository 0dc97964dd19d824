/*
 * Reads a LIMIT clause into a Pair of row count and offset, each converted to Long, or null when
 * it is absent.
 */
package t3.utils.mongosql;

import org.apache.commons.math3.util.Pair;

import t3.utils.mongo.sql.parser.SqlParser.LimitClauseContext;

public class LimitVisitor
        extends SqlVisitorBase
{
    public LimitVisitor( String sql )
    {
        super( sql );
    }

    public Pair visitLimit( LimitClauseContext ctx )
    {
        // Each expression is evaluated by a fresh SqlToMongoVisitor over the same SQL text.
        Expression numRows = (Expression)new SqlToMongoVisitor( sql ).visit( ctx.expression(0) );
        if( numRows != null && !( numRows.getValue() instanceof Number ) )
            throw new IllegalArgumentException( "LIMIT must be a number" );
        Expression offset = ctx.expression().size() > 1 ? (Expression)new SqlToMongoVisitor( sql ).visit( ctx.expression(1) ) : null;
        if( offset != null && !( offset.getValue() instanceof Number ) )
            throw new IllegalArgumentException( "OFFSET must be a number" );
        // longValue truncates fractions, so a limit of 2.7 becomes 2; with expressions 10 and 20
        // the pair is (10L, 20L).
        return new Pair( numRows != null ? ( (Number)numRows.getValue() ).longValue() : null, offset != null ? ( (Number)offset.getValue() ).longValue() : null );
    }

    @Override
    public Object visitLimitClause( LimitClauseContext ctx )
    {
        return visitLimit( ctx );
    }
}
