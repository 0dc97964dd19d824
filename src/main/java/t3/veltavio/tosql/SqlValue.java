/*
 * Pairs a placeholder value with the SqlType it is written as. accept passes both to
 * SqlType.accept, which picks and calls the visitor method for that type.
 */
package t3.veltavio.tosql;

/**
 * A value for a statement's placeholder, with the SQL type it is written as; null is SQL NULL.
 */
public final class SqlValue {

    private final SqlType type;
    private final Object value;

    public SqlValue(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Returns what the visitor makes of the (non-null) value, by its type.
     */
    public Object accept(ValueVisitor visitor) {
        // SqlType.accept calls toString on TEXT and VARCHAR values, so a null value of those types
        // throws. SQL NULL is therefore handled before this is called.
        return type.accept(value, visitor);
    }
}
