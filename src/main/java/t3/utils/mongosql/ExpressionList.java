/*
 * Keeps its elements in the Expression value as an ArrayList and exposes list operations by
 * casting that value, so iteration, size and element access always see the live list. Visitors
 * reach the elements through accept, which hands the whole list to ExpressionVisitor2.visitList.
 */
package t3.utils.mongosql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The value is an ArrayList of expressions, and every helper casts getValue(), so it must stay a
 * List<Expression>.
 */
public class ExpressionList extends Expression implements Iterable<Expression> {

    /**
     * The elements are copied into a fresh list; the passed collection is not kept.
     */
    public ExpressionList(Collection<Expression> value) {
        this();
        addAll2(value);
    }

    public ExpressionList() {
        super(new ArrayList<>());
    }

    /**
     * Appends to the live list, so every holder of this ExpressionList, such as both forms of an
     * IN predicate, sees the change.
     */
    public void add2(Expression expression) {
        ((List<Expression>) getValue()).add(expression);
    }

    public void addAll2(Collection<Expression> expressions) {
        ((List<Expression>) getValue()).addAll(expressions);
    }

    /**
     * Adds the other part's elements in order, after the existing ones.
     */
    public void append(ExpressionList allElementsFrompart) {
        // Reads the other list's live value and leaves the other part unchanged.
        addAll2((Collection<Expression>) allElementsFrompart.getValue());
    }

    public int size() {
        return ((List<Expression>) getValue()).size();
    }

    public boolean isEmpty() {
        return ((List<Expression>) getValue()).isEmpty();
    }

    /**
     * Index errors come from ArrayList.get as IndexOutOfBoundsException.
     */
    public Expression get2(int idx) {
        return ((List<Expression>) getValue()).get(idx);
    }

    public Stream<Expression> stream() {
        return ((List<Expression>) getValue()).stream();
    }

    @Override
    public Iterator<Expression> iterator() {
        return ((List<Expression>) getValue()).iterator();
    }

    @Override
    public void accept(ExpressionVisitor2 visitor) {
        // The visitor gets the whole list and decides itself whether to visit the elements.
        visitor.visitList(this);
    }

    /**
     * Elements are shown by their own toString, so a list starting with an ObjectLiteral 1 prints
     * like "[ 1 (INTEGER), ... ]".
     */
    @Override
    public String toString() {
        // An empty list prints as "[]", otherwise as "[ a, b ]".
        return !((List<Expression>) getValue()).isEmpty()
            ? String.format("[ %s ]", String.join(", ", ((List<Expression>) getValue())
            .stream().map(x -> x.toString()).collect(Collectors.toList())))
            : "[]";
    }
}
