/*
 * Pairs a converted value with its column's SQL type, both for writing it and for matching rows by
 * key.
 */
package t3.utils.sqlexport.target;

import java.util.Objects;

import t3.veltavio.tosql.SqlType;
import t3.veltavio.tosql.SqlValue;

/**
 * A value of a row for one column, typed as the column; equal values find the row they key.
 */
public final class ColumnValue {

    private final SqlType type;
    private final Object value;

    public ColumnValue(SqlType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public SqlValue toSqlValue() {
        return new SqlValue(type, value);
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use the value alone, so VARCHAR "a" and TEXT "a" are equal;
        // TargetItem.findNode matches rows this way.
        return other instanceof ColumnValue && Objects.equals(value, ((ColumnValue) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
