/*
 * Lets callers step through a query's rows like an iterator. The constructor runs the query at
 * once. hasNext looks one row ahead and caches the answer, and next copies the current row into a
 * SqlRecord. Every SQLException is rethrown as an unchecked DatabaseException, and close closes
 * the statement the cursor was built on.
 */
package t3.veltavio.connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import t3.veltavio.DatabaseException;
import t3.veltavio.record.SqlRecord;

/**
 * The rows of a query, read one by one as {@link SqlRecord}s; closing it closes its statement.
 */
public class ResultCursor implements AutoCloseable {

    private final PreparedStatement statement;
    private final ResultSet rows;
    /**
     * Null means no row has been fetched ahead yet; true or false caches the result of the last
     * rows.next(), so repeated hasNext calls never skip a row.
     */
    private Boolean ahead;

    ResultCursor(PreparedStatement statement) throws SQLException {
        this.statement = statement;
        this.rows = statement.executeQuery();
    }

    public boolean hasNext() {
        try {
            if (ahead == null) {
                ahead = rows.next();
            }
            return ahead;
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage(), ex);
        }
    }

    /** The next row; call only once {@link #hasNext()} said there is one. */
    public SqlRecord next() {
        try {
            // Calling hasNext first moves onto the next row when the caller did not. Clearing
            // ahead afterwards makes the following hasNext advance again.
            hasNext();
            ahead = null;
            return SqlRecord.read(rows);
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage(), ex);
        }
    }

    @Override
    public void close() {
        try {
            statement.close();
        } catch (SQLException ex) {
            throw new DatabaseException(ex.getMessage(), ex);
        }
    }
}
