/*
 * Lists the column labels a table or query dataset yields by running a SELECT that returns no rows
 * and reading the result set's metadata. A table's catalog, schema and table names are quoted and
 * joined with dots, while a query becomes a derived table named q. Any other source throws.
 */
package t3.utils.al;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.veltavio.connection.DatabaseConnection;

/**
 * Reads the column names of a plan's datasets from the SQL database, by an empty read of the
 * table or query; one that cannot be read throws.
 */
public class MetadataProvider {

    private final DatabaseConnection connection;

    public MetadataProvider(DatabaseConnection connection) {
        this.connection = connection;
    }

    public Collection<String> getColumnNames(Source2 source) throws SQLException {
        Connection jdbc = connection.getMetaData().getConnection();
        String from;
        if (source instanceof TableDataset table) {
            // JDBC gives a single space when quoting is unsupported; strip turns that into an
            // empty quote, leaving the names unquoted.
            String quote = jdbc.getMetaData().getIdentifierQuoteString().strip();
            // Null parts are skipped and embedded quotes doubled: schema s, table a"b with quote "
            // give "s"."a""b".
            from = Stream.of(table.getCatalogName(), table.getSchemaName(), table.getTableName()).filter(Objects::nonNull)
                    .map(part -> quote + part.replace(quote, quote + quote) + quote).collect(Collectors.joining("."));
        } else if (source instanceof QueryDataset query) {
            from = "(" + query.getQuery() + ") q";
        } else {
            throw new SQLException("The dataset " + source.getName() + " has no table or query.");
        }
        try (Statement statement = jdbc.createStatement();
                ResultSet rows = statement.executeQuery("SELECT * FROM " + from + " WHERE 1 = 0")) {
            ResultSetMetaData meta = rows.getMetaData();
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // The label is the AS alias when the query gives one.
                names.add(meta.getColumnLabel(i));
            }
            return names;
        }
    }
}
