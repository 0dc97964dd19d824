/*
 * Builds a BSON value bottom-up on a stack of operand lists: beginList and beginMap push a list,
 * leaf hooks append to the top one, and endList and endMap pop it and append the finished List or
 * Document to the list below. ExpressionVisitor2 drives the begin, item or entry, end order, so
 * the stack stays balanced and the bottom list ends holding the top-level value.
 */
package t3.utils.mongosql;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.bson.Document;

/**
 * Walks an expression and builds the value it stands for: a map becomes a Document, a list a
 * List, and each leaf what its hook adds with addOperand. Subclasses say what each kind of leaf
 * gives (or refuse it).
 */
public abstract class AbstractVisitor extends ExpressionVisitor2 {

    /** The operands of the map or list being built, innermost on top. */
    private final Deque<List<Object>> frames = new ArrayDeque<>();
    /**
     * Set and read only through setResult and getResult; buildDocument does not consult it.
     */
    private Object result;

    protected AbstractVisitor() {
        // The bottom frame receives the outermost finished value, so addOperand has a list even
        // before any map or list begins.
        frames.push(new ArrayList<>());
    }

    abstract void visitConstant(LiteralExpression constant);

    abstract void visitIdentifier(Identifier identifier);

    abstract void visitAggregate(AggregateFunction aggregate);

    abstract void visitStar(StarExpression star);

    abstract void visitJoin(JoinClause join);

    abstract void visitComparison(ComparisonExpression comparison, Expression operator);

    abstract void visitFieldExpression(FieldNameKey field, Expression identifier);

    abstract void visitFunctionCall(AggregateNode function, Expression aggregate);

    void setResult(Object result) {
        this.result = result;
    }

    Object getResult() {
        return result;
    }

    /** The operands added so far to the map or list being built. */
    int operandCount() {
        // Counts the top frame only, not the operands of enclosing maps or lists.
        return frames.peek().size();
    }

    void addOperand(Object operand) {
        frames.peek().add(operand);
    }

    /** What the walk built, or null when nothing was added. */
    Object buildDocument() {
        List<Object> top = frames.peek();
        // The last operand of the current frame wins; after a balanced walk that is the bottom
        // frame, so for one walked expression it is that expression's value.
        return top.isEmpty() ? null : top.get(top.size() - 1);
    }

    @Override
    void visitLiteral(LiteralExpression node) {
        visitConstant(node);
    }

    @Override
    void visit(Identifier node) {
        visitIdentifier(node);
    }

    @Override
    void visit(AggregateFunction node) {
        visitAggregate(node);
    }

    @Override
    void visit(StarExpression node) {
        visitStar(node);
    }

    @Override
    void visit(JoinClause node) {
        visitJoin(node);
    }

    @Override
    void beginList(ExpressionList node) {
        frames.push(new ArrayList<>());
    }

    @Override
    void visitItem(Expression child) {
        // Each element dispatches on its own type, so a nested list or map pushes its own frame.
        child.accept(this);
    }

    @Override
    void endList(ExpressionList node) {
        List<Object> items = frames.pop();
        // The popped List itself, not a copy, becomes one operand of the enclosing frame.
        addOperand(items);
    }

    @Override
    void beginMap(Predicate2 node) {
        frames.push(new ArrayList<>());
    }

    /**
     * The key adds its name, then the value its value.
     */
    @Override
    void visitEntry(FieldKey key, Expression value) {
        // endMap pairs operands by position, so a key hook that adds no operand, or more than one,
        // shifts every later pair.
        key.visit(this, value);
        value.accept(this);
    }

    @Override
    void endMap(Predicate2 node) {
        List<Object> operands = frames.pop();
        Document document = new Document();
        // Pairs operands (0,1), (2,3) and so on: for {a: 1, b: 2} the frame [a, 1, b, 2] becomes
        // Document{a=1, b=2}; a trailing operand without a partner is not appended, and
        // String.valueOf turns each key into text.
        for (int i = 0; i + 1 < operands.size(); i += 2) {
            document.append(String.valueOf(operands.get(i)), operands.get(i + 1));
        }
        addOperand(document);
    }

    @Override
    void visit(ComparisonExpression node, Expression value) {
        visitComparison(node, value);
    }

    @Override
    void visitFieldKey(FieldNameKey key, Expression value) {
        visitFieldExpression(key, value);
    }

    @Override
    void visitAggregateNode(AggregateNode key, Expression value) {
        visitFunctionCall(key, value);
    }
}
