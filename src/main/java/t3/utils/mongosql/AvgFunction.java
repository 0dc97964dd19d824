/*
 * Maps SQL AVG over one field to a MongoDB $avg accumulator; the constructor rejects any argument
 * that isField refuses.
 */
package t3.utils.mongosql;

import org.bson.Document;

/**
 * SQL function Average
 */
class AvgFunction extends AggregateFunction {
    public AvgFunction(Expression child) {
        super(child);
        if (!isField(child)) {
            throw new IllegalArgumentException("argument to AVG must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "AVG";
    }

    @Override
    public Document toBson() {
        // For column price this yields {"$avg": "$price"}; the leading $ makes MongoDB read a
        // field path, not a literal string.
        return new Document("$avg", "$" + columnName());
    }
}
