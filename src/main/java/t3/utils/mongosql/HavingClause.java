/*
 * Translates a HAVING expression into a filter Document by walking it with this ClauseVisitor. It
 * then stores that document, the aggregate functions it references and the plain columns it
 * references in the shared QueryContext. Column references are checked against the GROUP BY keys
 * already held in that context, so GROUP BY has to be processed first. Operands are pushed with
 * addOperand and assembled by buildDocument. A bare constant, identifier or aggregate at the top
 * level is rejected.
 */
package t3.utils.mongosql;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

public class HavingClause extends ClauseVisitor {

    @Override
    protected String getClauseName() {
        return "HAVING";
    }

    /**
     * Both sets are filled during the walk and handed to the QueryContext in process, so a
     * repeated reference is recorded only once.
     */
    Set<AggregateFunction> aggregates = new HashSet<>();
    Set<Identifier> aliasedColumns = new HashSet<>();

    public HavingClause(QueryContext queryContext) {
        super(queryContext);
    }

    public void process(Expression expression) {

        expression.accept(this);
        Object document = buildDocument();
        // A result that is not a Document means the clause never formed a comparison.
        if (!(document instanceof Document))
            throw new IllegalArgumentException(getClauseName() + " clause must have produced a document");
        getQueryContext().setHaving((Document) document);
        getQueryContext().setAggregates(aggregates);
        getQueryContext().setAliasedColumns(aliasedColumns);
    }

    @Override
    void visitConstant(LiteralExpression literalExpression) {
        // A zero operand count means nothing enclosing has added an operand yet, so this constant
        // would be the whole clause.
        if (operandCount() == 0)
            throw new IllegalArgumentException(getClauseName() + " clause may not be just a constant value");
        addOperand(literalExpression.getValue());
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        if (operandCount() == 0) {
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an identifier");
        } else {
            throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + identifier);
        }
    }

    @Override
    void visitAggregate(AggregateFunction aggregateFunction) {
        if (operandCount() == 0) {
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an aggregate");
        } else {
            throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + aggregateFunction);
        }
    }

    @Override
    void visitComparison(ComparisonExpression comparisonOperator, Expression parent) {
        addOperand(comparisonOperator.getOperand());
    }

    @Override
    void visitFieldExpression(FieldNameKey node, Expression parent) {

        Identifier identifier = node.getField();

        checkResolvable(identifier);

        // A column may appear in HAVING only if it is grouped. The check runs before the column is
        // recorded, and the node's name is used as the operand.
        requireInGroupBy(identifier);
        aliasedColumns.add(identifier);
        addOperand(node.getName());
    }

    @Override
    void visitFunctionCall(AggregateNode node, Expression parent) {
        AggregateFunction aggregateFunction = node.getAggregate();

        checkAggregate(aggregateFunction);

        aggregates.add(aggregateFunction);
        // The aggregate is referred to by its alias, which is its function-call text, so the
        // comparison targets the value computed under that name.
        addOperand(node.getAlias());
    }

    /**
     * Scans the GROUP BY keys and accepts one that equals the identifier or for which
     * isQualifiedBy(identifier) holds; an empty key list always fails.
     */
    private void requireInGroupBy(Identifier identifier) {
        for (Identifier key : getQueryContext().getGroupByKeys()) {
            if (key.equals(identifier) || key.isQualifiedBy(identifier))
                return; // found it
        }
        throw new IllegalArgumentException(identifier + " must be present in GROUP BY");
    }
}
