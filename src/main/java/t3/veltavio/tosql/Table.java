/*
 * Builds the description of a table to create. Columns are added in order with addColumn or
 * addForeignKey. setPrimaryKey then marks one column that is already there as the single
 * primary-key column. The lists are returned as they are, so callers share this table's state.
 */
package t3.veltavio.tosql;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A table to create: its columns in order, its foreign keys and its primary key.
 */
public class Table {

    private final String name;
    private final List<ColumnSchema> columns = new ArrayList<>();
    private final List<ColumnSchema> primaryKeys = new ArrayList<>();

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ColumnSchema> getColumns() {
        return columns;
    }

    public List<ColumnSchema> getPrimaryKeys() {
        return primaryKeys;
    }

    public Optional<ColumnSchema> findColumn(String columnName) {
        // A linear search by exact, case-sensitive name; when names repeat, the first column added
        // wins.
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst();
    }

    public ColumnSchema addColumn(String columnName, SqlType type) {
        ColumnSchema column = new ColumnSchema(columnName, type);
        columns.add(column);
        return column;
    }

    /**
     * Adds a column referencing {@code targetColumn} of {@code targetTable}; the dialects write no
     * ON DELETE clause, so the {@code rule} is not kept.
     */
    public ColumnSchema addForeignKey(String columnName, SqlType type, String targetTable, String targetColumn,
            String rule) {
        // The table's own name goes into the foreign key's constraint name.
        ColumnSchema column = new ForeignKey(name, columnName, type, targetTable, targetColumn);
        columns.add(column);
        return column;
    }

    /**
     * Makes the named column the primary key (and not nullable).
     */
    public void setPrimaryKey(String columnName) {
        // The column must be added before it is made the key; an unknown name throws
        // IllegalArgumentException.
        ColumnSchema column = findColumn(columnName)
                .orElseThrow(() -> new IllegalArgumentException("No column " + columnName + " in " + name));
        column.setNullable(false);
        // Clearing first keeps exactly one key column, and a second call replaces the first. The
        // earlier column stays not nullable.
        primaryKeys.clear();
        primaryKeys.add(column);
    }
}
