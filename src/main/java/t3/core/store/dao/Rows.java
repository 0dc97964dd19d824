/*
 * Adapts an executed JDBC query to a java.util.Iterator, turning each row into a T through a row
 * reader. hasNext moves the cursor at most once per element and next reads the current row.
 * SQLExceptions are rethrown unchecked because Iterator methods cannot declare them, and the owner
 * must call close to release the statement.
 */
package t3.core.store.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The rows of an open query, read one at a time; closing closes the statement.
 */
abstract class Rows<T> implements Iterator<T> {

    /** Reads one row. */
    interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    private final PreparedStatement st;
    private final ResultSet rs;
    private final RowReader<T> reader;
    /**
     * Null means the cursor has not yet moved for the next element; true or false caches the last
     * rs.next() so repeated hasNext calls skip no rows.
     */
    private Boolean ready;

    Rows(final PreparedStatement st, final RowReader<T> reader) throws SQLException {
        this.st = st;
        // The query runs here, so a failing query surfaces at construction.
        this.rs = st.executeQuery();
        this.reader = reader;
    }

    @Override
    public boolean hasNext() {
        try {
            if (ready == null) {
                // Once rs.next() has returned false, ready stays false and the cursor is not moved
                // again.
                ready = rs.next();
            }
            return ready;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Cleared before reading so the following hasNext moves to the next row.
        ready = null;
        try {
            return reader.read(rs);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() throws SQLException {
        // Closing the statement also closes its result set, as JDBC requires.
        st.close();
    }
}
