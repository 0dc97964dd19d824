/*
 * Names a referenced column as a table and column pair, printed as "table.column", for example
 * "orders.id".
 */
package t3.veltavio.model;

/**
 * The column of another table that a foreign-key column refers to.
 */
public record ColumnReference(String table, String column) {

    @Override
    public String toString() {
        return table + "." + column;
    }
}
