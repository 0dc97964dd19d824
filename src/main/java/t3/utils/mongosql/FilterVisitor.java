/*
 * An ExpressionVisitor built from the SQL text whose only addition is a join-mode switch stored
 * through the inherited distinct flag.
 */
package t3.utils.mongosql;

/**
 * Translates WHERE and HAVING. In join mode a comparison is built as an $expr over both sides, so
 * that a column may be compared with a column of another table.
 */
public class FilterVisitor extends ExpressionVisitor {

    public FilterVisitor(String sql) {
        super(sql);
    }

    /**
     * The mode is what SqlToMongoVisitor reads as isDistinct().
     */
    public void setJoined(boolean joined) {
        setDistinct(joined);
    }
}
