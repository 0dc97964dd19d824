/*
 * Copies the current row of a JDBC result set into a map keyed by column label. A LinkedHashMap
 * keeps the columns in the row's order.
 */
package t3.veltavio.record;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row read from a SQL database: each column's value by the column's label, in the row's order.
 */
public class SqlRecord {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The current row of the result set. */
    public static SqlRecord read(ResultSet rows) throws SQLException {
        SqlRecord record = new SqlRecord();
        ResultSetMetaData meta = rows.getMetaData();
        // JDBC numbers columns from 1, so the loop runs from 1 up to and including the column
        // count.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // Keys are labels, so a column aliased with AS is stored under its alias. When two
            // columns share a label, the later value replaces the earlier one.
            record.values.put(meta.getColumnLabel(i), rows.getObject(i));
        }
        return record;
    }

    /** The column's value; null for a SQL NULL or a column the row does not have. */
    public Object get(String column) {
        return values.get(column);
    }
}
