/*
 * Signals a statement kind the plan builder does not handle, with the message "<type> statements
 * are not supported", and keeps the builder in a field.
 */
package t3.utils.mongosql;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * For unsupported statements.
 */
class UnsupportedStatementException extends OwnedQueryException {

    final SqlPlanBuilder parser;

    public UnsupportedStatementException(SqlPlanBuilder parser, ParserRuleContext context, String statementType) {
        super(parser, context, String.format("%s statements are not supported", statementType));
        this.parser = parser;
    }
}
