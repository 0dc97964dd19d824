package t3.utils.mongosql;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * An expression whose operands are kept under a single named entry.
 * Operands that are compound expressions with the same name are flattened into this one.
 */
public class CompoundExpression extends JoinOnCondition {
    String name;
    ExpressionList items;

    public CompoundExpression(String name, ExpressionList items) {
        // The name must be set before flatten runs, because flatten compares nested names against
        // it.
        this.name = name;
        this.items = flatten(items);
        putEntry(FieldKey.ofName(name), this.items);
    }

    /**
     * Flattens one level only, which is enough because each nested compound already flattened
     * itself when built. For example, AND(a, AND(b, c)) holds [a, b, c], while AND(a, OR(b, c))
     * keeps the OR as one item.
     */
    public ExpressionList flatten(ExpressionList items) {
        ExpressionList reduced = new ExpressionList();
        for (Expression item : items) {
            if (item instanceof CompoundExpression) {
                CompoundExpression sameLevel = (CompoundExpression) item;
                if (Objects.equals(sameLevel.name, this.name)) {
                    for (Expression subItem : sameLevel.items) {
                        reduced.add2(subItem);
                    }
                } else {
                    reduced.add2(item);
                }
            } else {
                reduced.add2(item);
            }
        }
        return reduced;
    }

    /**
     * Every item must be a Predicate2. Any other item makes this cast throw.
     */
    public List toList() {
        return items.stream().map(Predicate2.class::cast).collect(Collectors.toList());
    }
}
