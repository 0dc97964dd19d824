package t3.utils.al.exec;

import java.util.ArrayList;
import java.util.List;

import app.veltavio.oracle.BaseSqlDialect;
import t3.veltavio.SqlStatement;
import t3.veltavio.connection.DatabaseConnection;
import t3.veltavio.connection.ResultCursor;
import t3.veltavio.record.SqlRecord;

/**
 * The lookups of a plan's run on its SQL connection: each a query with its values as parameters,
 * read whole.
 */
class MapReduceEditor {

    private final DatabaseConnection database;

    MapReduceEditor(DatabaseConnection database) {
        this.database = database;
    }

    /** A new statement builder of the connection's dialect. */
    BaseSqlDialect createStatementBuilder() {
        return database.createStatementBuilder();
    }

    /** The rows the query gives. */
    List<SqlRecord> lookup(SqlStatement query, int fetchSize) {
        List<SqlRecord> records = new ArrayList<>();
        try (ResultCursor cursor = database.openCursor(query, fetchSize)) {
            while (cursor.hasNext()) {
                records.add(cursor.next());
            }
        }
        return records;
    }
}
