/*
 * Stores status records per collection in an SQL table named by the given id. Every method but
 * listTables and dropTable goes through prepare, which creates the table if needed, so callers
 * never create it themselves. Rows are plain (record_id, status) pairs, and deletions match by
 * record id, by the whole pair, or remove all rows.
 */
package t3.core.store.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import t3.core.model.RecordId;
import t3.core.store.entity.ResultRecord;
import t3.core.store.session.SessionRunner;

/**
 * Result records of a collection, in a table named by the collection's index id, made on first use.
 */
public class CollectionTable {
    private final SessionRunner session;

    public CollectionTable(final SessionRunner session) {
        this.session = session;
    }

    /** The names of all tables in the database. */
    public List<String> listTables() throws SQLException {
        return KeyStore2.listTables(session.getConnection());
    }

    public List<ResultRecord> findAll(final String id) throws SQLException {
        // Rows come back in rowid order.
        try (var st = prepare(id, "SELECT record_id, status FROM \"%s\" ORDER BY rowid");
             var rs = st.executeQuery()) {
            final var result = new ArrayList<ResultRecord>();
            while (rs.next()) {
                result.add(new ResultRecord(new RecordId(rs.getLong(1)), rs.getString(2)));
            }
            return result;
        }
    }

    public void insert(final String id, final ResultRecord resultRecord) throws SQLException {
        try (var st = prepare(id, "INSERT INTO \"%s\" (record_id, status) VALUES (?, ?)")) {
            st.setLong(1, resultRecord.getRecordId().getValue());
            st.setString(2, resultRecord.getStatus());
            st.executeUpdate();
        }
    }

    /** Delete the records equal to the given one; gives the number deleted. */
    public int delete(final String id, final ResultRecord resultRecord) throws SQLException {
        // Both columns must match, and every matching row goes, so a record inserted twice is
        // removed in one call that returns 2.
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE record_id = ? AND status = ?")) {
            st.setLong(1, resultRecord.getRecordId().getValue());
            st.setString(2, resultRecord.getStatus());
            return st.executeUpdate();
        }
    }

    public void deleteAll(final String id) throws SQLException {
        try (var st = prepare(id, "DELETE FROM \"%s\"")) {
            st.executeUpdate();
        }
    }

    public void deleteByRecordId(final String id, final RecordId recordId) throws SQLException {
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE record_id = ?")) {
            st.setLong(1, recordId.getValue());
            st.executeUpdate();
        }
    }

    public void dropTable(final String id) throws SQLException {
        try (var st = session.getConnection().createStatement()) {
            // Dropping bypasses prepare, so no table is created just to be dropped, and IF EXISTS
            // makes a missing table a no-op.
            st.executeUpdate(String.format("DROP TABLE IF EXISTS \"%s\"", id));
        }
    }

    private PreparedStatement prepare(final String id, final String sql) throws SQLException {
        // The creating statement is closed before the returned one is prepared; the caller owns
        // the returned PreparedStatement and closes it.
        try (var st = session.getConnection().createStatement()) {
            st.executeUpdate(String.format(
                    "CREATE TABLE IF NOT EXISTS \"%s\" (record_id INTEGER NOT NULL, status TEXT NOT NULL)", id));
        }
        // The id is formatted into the SQL as a quoted table name, while record values go in
        // through parameters.
        return session.getConnection().prepareStatement(String.format(sql, id));
    }
}
