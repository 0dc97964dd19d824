/*
 * Collects GROUP BY keys. Visiting an expression adds each resolvable identifier to a set, any
 * matches returned by findMatchingIdentifiers are removed, and the set is stored in the query
 * context.
 */
package t3.utils.mongosql;

import java.util.HashSet;
import java.util.Set;

public class GroupByBuilder
        extends ClauseVisitor
{
    @Override
    protected String getClauseName()
    {
        return "GROUP BY";
    }

    /**
     * Never cleared, so keys gathered by earlier collectKeys calls stay in the set.
     */
    private Set keys = new HashSet();

    public GroupByBuilder( QueryContext queryContext )
    {
        super( queryContext );
    }

    public void collectKeys( Expression e )
    {
        e.accept( this );
        this.findMatchingIdentifiers( this.keys ).forEach( identifier -> this.keys.remove( identifier ) );
        this.getQueryContext().setGroupKeys( this.keys );
    }

    @Override
    void visitIdentifier( Identifier identifier )
    {
        this.checkResolvable( identifier );
        this.keys.add( identifier );
    }
}
