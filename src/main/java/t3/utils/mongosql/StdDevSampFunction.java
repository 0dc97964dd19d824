/*
 * Maps SQL STDEV over one field to the MongoDB $stdDevSamp accumulator, the sample standard
 * deviation; the constructor rejects any argument that isField refuses.
 */
package t3.utils.mongosql;

import org.bson.Document;

/**
 * SQL Function Std DEV
 */
class StdDevSampFunction extends AggregateFunction {
    public StdDevSampFunction(Expression child) {
        super(child);
        if (!isField(child)) {
            throw new IllegalArgumentException("argument to STDEV must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "STDEV";
    }

    @Override
    public Document toBson() {
        // For column score this yields {"$stdDevSamp": "$score"}, with the $ prefix marking a
        // field path.
        return new Document("$stdDevSamp", "$" + columnName());
    }
}
