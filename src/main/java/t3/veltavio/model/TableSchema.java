/*
 * Reads a table's shape from JDBC DatabaseMetaData in three passes. The first reads imported
 * foreign keys into a map by column name, the second reads the primary-key column names, and the
 * third reads the columns, each joined to its reference by name. Only read fills the lists, and
 * the getters hand them out as they are.
 */
package t3.veltavio.model;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns of a SQL table, its primary-key columns and the columns its foreign keys refer to,
 * read from the JDBC metadata.
 */
public class TableSchema {

    /** One column: its name, JDBC type and the column it refers to, if any. */
    public record Column(String name, int sqlType, ColumnReference reference) {
        public String getName() {
            return name;
        }

        public ColumnReference getReference() {
            return reference;
        }
    }

    private final List<Column> columns = new ArrayList<>();
    private final List<String> primaryKeyColumns = new ArrayList<>();

    /** Reads the table's columns and keys. */
    public static TableSchema read(DatabaseMetaData meta, String catalog, String schema, String table) throws SQLException {
        TableSchema result = new TableSchema();
        Map<String, ColumnReference> references = new HashMap<>();
        // Imported keys are read first so each column in the third pass can look up its reference.
        // In a key over several columns, each column maps to its own target column. A later row
        // for the same column name overwrites an earlier one in the map.
        try (ResultSet keys = meta.getImportedKeys(catalog, schema, table)) {
            while (keys.next()) {
                references.put(keys.getString("FKCOLUMN_NAME"),
                        new ColumnReference(keys.getString("PKTABLE_NAME"), keys.getString("PKCOLUMN_NAME")));
            }
        }
        try (ResultSet keys = meta.getPrimaryKeys(catalog, schema, table)) {
            while (keys.next()) {
                // Key columns are added in the order the driver returns its rows.
                result.primaryKeyColumns.add(keys.getString("COLUMN_NAME"));
            }
        }
        // A null column-name pattern makes getColumns return every column of the table.
        try (ResultSet rs = meta.getColumns(catalog, schema, table, null)) {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                // DATA_TYPE is a java.sql.Types code. A column that no imported key covers gets a
                // null reference.
                result.columns.add(new Column(name, rs.getInt("DATA_TYPE"), references.get(name)));
            }
        }
        return result;
    }

    public List<Column> getColumns() {
        // The list itself is returned, so a caller's changes show in this schema.
        return columns;
    }

    public List<String> getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }
}
