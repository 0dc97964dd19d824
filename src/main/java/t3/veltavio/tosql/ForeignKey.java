/*
 * A ColumnSchema that also records the table and column it refers to. It also holds a constraint
 * name built from the owning table and the column name.
 */
package t3.veltavio.tosql;

/**
 * A column that references a column of another table, with the name of its constraint.
 */
public class ForeignKey extends ColumnSchema {

    private final String constraintName;
    private final String targetTable;
    private final String targetColumn;

    public ForeignKey(String table, String name, SqlType type, String targetTable, String targetColumn) {
        super(name, type);
        // For example, table "orders" and column "customer_id" give "fk_orders_customer_id".
        this.constraintName = "fk_" + table + "_" + name;
        this.targetTable = targetTable;
        this.targetColumn = targetColumn;
    }

    public String getConstraintName() {
        return constraintName;
    }

    public String getSourceColumn() {
        // The source column is this column itself, under the name it was created with.
        return getName();
    }

    public String getTargetTable() {
        return targetTable;
    }

    public String getTargetColumn() {
        return targetColumn;
    }
}
