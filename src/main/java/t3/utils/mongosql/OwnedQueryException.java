package t3.utils.mongosql;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Query exception tied to the builder that raised it.
 */
class OwnedQueryException extends QueryException {

    final SqlPlanBuilder owner;

    public OwnedQueryException(SqlPlanBuilder owner, ParserRuleContext element, String statement) {
        // The owner's sql is passed as the message, and the owner itself is kept on the exception.
        super(owner.sql, element, statement);
        this.owner = owner;
    }
}
