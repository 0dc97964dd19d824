/*
 * Query error built from a visitor's SQL text and a parse context; it also keeps a reference to
 * that visitor.
 */
package t3.utils.mongosql;

import org.antlr.v4.runtime.ParserRuleContext;

class VisitorParseError
        extends QueryException
{
    final SqlToMongoVisitor visitor;

    public VisitorParseError( SqlToMongoVisitor visitor, ParserRuleContext ctx, String message )
    {
        super( visitor.sql, ctx, message );
        this.visitor = visitor;
    }
}
