/*
 * Builds the MongoDB group accumulator for SQL COUNT over a single field or *; the star form
 * reports column "*" and no identifier, so resolvability checks skip it.
 */
package t3.utils.mongosql;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;

class CountFunction extends AggregateFunction {

    public CountFunction(Expression value) {
        super(value);
        // Checked right after super, so an argument such as a constant is rejected as soon as the
        // function is built.
        if (!isField(value) && !(value instanceof StarExpression)) {
            throw new IllegalArgumentException("argument to COUNT must be an identifier or '*'");
        }
    }

    @Override
    public String functionName() {
        return "COUNT";
    }

    @Override
    public String columnName() {
        if (getValue() instanceof StarExpression) {
            return "*";
        }
        return super.columnName();
    }

    @Override
    public Identifier identifier() {
        if (getValue() instanceof StarExpression) return null;
        return super.identifier();
    }

    @Override
    public Document toBson() {
        // COUNT(*) adds 1 for every document. COUNT(col) adds 1 only where the column is neither
        // null nor missing, as SQL skips nulls.
        if (getValue() instanceof StarExpression) {
            return new Document("$sum", 1);
        }
        // Trace: for {a: 5}, $ifNull yields 5, $eq is false and 1 is added; for {} or {a: null} it
        // yields null and 0 is added.
        return new Document("$sum", new Document("$cond", List.of(
                new Document("$eq", Arrays.asList(new Document("$ifNull", Arrays.asList("$" + columnName(), null)), null)), 0, 1)));
    }

}
