/*
 * Builds a DatabaseStructure that maps each lower-cased table name to its lower-cased column
 * names, read from JDBC metadata for the connection's current catalog and schema.
 */
package app.utils.sqlexport;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import t3.utils.sqlexport.target.DatabaseStructure;
import t3.veltavio.DatabaseException;
import t3.veltavio.SqlFormat;

/**
 * Reads the tables and columns of the connection's current catalog and schema.
 */
final class SchemaReader {

    private SchemaReader() {
    }

    static DatabaseStructure read(SqlFormat format, DatabaseMetaData meta) {
        Map<String, Set<String>> columns = new HashMap<>();
        // The "%" patterns match every table and column, and try-with-resources closes the result
        // set.
        try (ResultSet rows = meta.getColumns(meta.getConnection().getCatalog(), meta.getConnection().getSchema(),
                "%", "%")) {
            while (rows.next()) {
                // Lower-casing merges names that differ only in case, so "Users" and "users" share
                // one set.
                columns.computeIfAbsent(rows.getString("TABLE_NAME").toLowerCase(), t -> new HashSet<>())
                        .add(rows.getString("COLUMN_NAME").toLowerCase());
            }
        } catch (SQLException ex) {
            // SQL errors become a DatabaseException that names the format.
            throw new DatabaseException("Could not read the " + format + " database's tables", ex);
        }
        return new DatabaseStructure(columns);
    }
}
