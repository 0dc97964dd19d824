/*
 * Builds the MongoDB $max accumulator over a single field, e.g. column price gives {"$max":
 * "$price"}; other arguments are rejected at construction.
 */
package t3.utils.mongosql;

import org.bson.Document;

class MaxFunction extends AggregateFunction {

    public MaxFunction(Expression value) {
        super(value);
        if (!isField(value)) {
            throw new IllegalArgumentException("argument to MAX must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "MAX";
    }

    @Override
    public Document toBson() {
        return new Document("$max", "$" + columnName());
    }

}
