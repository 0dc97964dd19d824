/*
 * Builds and describes SQL aggregate nodes. create checks for exactly one argument and maps the
 * function name to a concrete subclass, and each subclass renders itself as a single-operator BSON
 * document. The wrapped argument is read back through identifier() as an Identifier, which
 * columnName, functionCall and toString all depend on.
 */
package t3.utils.mongosql;

import org.bson.Document;

/**
 * base class for aggregate functions such as COUNT, SUM, AVG, MAX, MIN
 */
public abstract class AggregateFunction extends ValueNode {

    protected AggregateFunction(Expression child) {
        super(child);
    }

    public static AggregateFunction create(String functionName, ExpressionList params) {
        // The check runs before the name is looked at, so a wrong argument count fails first even
        // for an unknown function name.
        if (params.size() != 1) {
            throw new IllegalArgumentException("aggregate functions support a single argument");
        }
        // The switch on a String is exact and case-sensitive, so "avg" reaches the default and
        // throws; a null functionName throws NullPointerException here.
        switch (functionName) {
            case "AVG": return new AvgFunction(params.get2(0));
            case "COUNT": return new CountFunction(params.get2(0));
            case "MAX": return new MaxFunction(params.get2(0));
            case "MIN": return new MinAggregate(params.get2(0));
            case "STDEV": return new StdDevSampFunction(params.get2(0));
            case "STDEVP": return new StdDevPopFunction(params.get2(0));
            case "SUM": return new SumAggregate(params.get2(0));
            default: throw new IllegalArgumentException("aggregate function " + functionName + " not supported");
        }
    }

    @Override
    public String toString() {
        return functionCall() + " (AGGREGATE)";
    }

    /**
     * For AVG over column price this gives "AVG(price)", and toString turns that into "AVG(price)
     * (AGGREGATE)".
     */
    public String functionCall() {
        return functionName() + "(" + columnName() + ")";
    }

    public abstract String functionName();

    public String columnName() {
        return identifier().columnName();
    }

    public Identifier identifier() {
        // Casts the stored child; a child of any other type throws ClassCastException here.
        return (Identifier) getValue();
    }

    public abstract Document toBson();

    @Override
    public void accept(ExpressionVisitor2 visitor) {
        visitor.visit(this);
    }
}
