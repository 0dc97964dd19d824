package t3.utils.mongosql;

import org.bson.Document;

class CountFunction extends AggregateFunction {

    public CountFunction(Expression value) {
        super(value);
        if (!isField(value) && !(value instanceof StarExpression)) {
            throw new IllegalArgumentException("argument to COUNT must be an identifier or '*'");
        }
    }

    @Override
    public String functionName() {
        return "COUNT";
    }

    /**
     * COUNT(*) has no column, so it reports "*" as its name and a null identifier; checkAggregate
     * then skips resolution.
     */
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
        // Every document adds 1, for COUNT(*) and COUNT(col) alike. The column value takes no
        // part.
        return new Document("$sum", 1);
    }

}
