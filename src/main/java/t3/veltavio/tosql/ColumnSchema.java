/*
 * Describes one column of a table to create, as built by Table. A column starts nullable, and
 * setPrimaryKey turns that off. Every column gets the default dialect context.
 */
package t3.veltavio.tosql;

/**
 * A column of a table to create: its name, type and nullability; the dialect stores the escaped
 * name it chose when it writes the CREATE statement.
 */
public class ColumnSchema {

    private final String name;
    private final SqlType sqlType;
    /**
     * Null until a dialect calls setEscapedName.
     */
    private String escapedName;
    private boolean nullable = true;

    public ColumnSchema(String name, SqlType sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    public String getName() {
        return name;
    }

    public SqlType getSqlType() {
        return sqlType;
    }

    public DialectContext getDialectContext() {
        // Every column gets the default context, so its bounded types use that context's length.
        return DialectContext.DEFAULT;
    }

    public void setEscapedName(String escapedName) {
        this.escapedName = escapedName;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Returns this, so a call can be chained onto the column that addColumn returns.
     */
    public ColumnSchema setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    /** The export creates no auto-increment columns. */
    public boolean isAutoIncrement() {
        return false;
    }

    /** The export creates no GUID-generated columns. */
    public boolean isGuid() {
        return false;
    }
}
