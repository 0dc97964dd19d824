/*
 * Base visitor: leaves and map keys each get their own abstract hook, while visitList and visitMap
 * walk lists and maps, framing the children between begin and end hooks. Keys reach the three key
 * hooks through their own visit method, which passes the entry's value along.
 */
package t3.utils.mongosql;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

public abstract class ExpressionVisitor2 {

    /**
     * Default for nodes with no matching visit overload. Any such node must override accept(), or
     * visiting it fails here at runtime.
     */
    void visitUnsupported(Expression node) {
        throw new NotImplementedException(node.getClass().getSimpleName() + " is not expected by ExpressionVisitor, its accept() must be overridden");
    }
    /**
     * Leaf hooks, one per node type; a literal uses a distinct name, while the others overload
     * visit.
     */
    abstract void visitLiteral(LiteralExpression node);
    abstract void visit(Identifier node);
    abstract void visit(AggregateFunction node);
    abstract void visit(StarExpression node);
    abstract void visit(JoinClause node);

    /**
     * Calls beginList, then visitItem once per child in list order, then endList. An empty list
     * still gets both begin and end.
     */
    void visitList(ExpressionList node) {
        this.beginList(node);
        for (Expression child : node) {
            visitItem(child);
        }
        endList(node);
    }

    abstract void beginList(ExpressionList node);
    abstract void visitItem(Expression child);
    abstract void endList(ExpressionList node);

    /**
     * Same begin, each entry, end order as visitList, following the predicate's entrySet iteration
     * order.
     */
    void visitMap(Predicate2 node) {
        this.beginMap(node);
        // The cast assumes the predicate's entries are FieldKey to Expression pairs.
        for (Map.Entry<FieldKey, Expression> entry : (Set<Map.Entry<FieldKey, Expression>>) node.entrySet()) {
            visitEntry(entry.getKey(), entry.getValue());
        }
        endMap(node);
    }

    abstract void beginMap(Predicate2 node);
    abstract void visitEntry(FieldKey key, Expression value);
    abstract void endMap(Predicate2 node);

    /**
     * Key hooks, each called by a FieldKey subtype with the entry's value, as
     * ComparisonExpression.visit does.
     */
    abstract void visit(ComparisonExpression node, Expression value);
    abstract void visitFieldKey(FieldNameKey key, Expression value);
    abstract void visitAggregateNode(AggregateNode key, Expression value);
}
