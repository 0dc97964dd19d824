/*
 * Maps SQL STDEVP over one field to the MongoDB $stdDevPop accumulator, the population standard
 * deviation; the constructor rejects any argument that isField refuses.
 */
package t3.utils.mongosql;

import org.bson.Document;

/**
 * SQL function STDEVP
 */
class StdDevPopFunction extends AggregateFunction {
    public StdDevPopFunction(Expression child) {
        super(child);
        if (!isField(child)) {
            throw new IllegalArgumentException("argument to STDEVP must be an identifier");
        }
    }

    @Override
    public String functionName() {
        return "STDEVP";
    }

    @Override
    public Document toBson() {
        // For column score this yields {"$stdDevPop": "$score"}, with the $ prefix marking a field
        // path.
        return new Document("$stdDevPop", "$" + columnName());
    }
}
