/*
 * Reads and writes the index rows of one collection table, kept apart from the table's other rows
 * by the kind column. Every method takes the table name as id. prepare formats that name into the
 * SQL after calling DocumentStore.ensureTable on the session's connection. Entries go in through
 * insertAll. They come back through find, which matches one encrypted value of one operation, or
 * through iterate and iterateLimited, which hand an open statement to an iterator that the caller
 * walks and then closes. The columns map one to one onto EncodedEntry, decoded by read.
 */
package t3.core.store.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import t3.core.model.RecordId;
import t3.core.store.RecordIterator;
import t3.core.store.entity.index.EncodedEntry;
import t3.core.store.session.SessionRunner;

/**
 * Encrypted index entries of a collection, kept as rows of kind 'i' in the collection's table (named by
 * its document id, shared with {@link DocumentStore}).
 */
public class IndexStore {
    /**
     * Kind tag written into every inserted row and required by every query, so rows of other kinds
     * in the same table are never read or deleted here.
     */
    private static final String KIND = "i";
    /**
     * Column order shared by the SELECTs and the INSERT; read takes name, type, record_id, ts and
     * data as columns 1 to 5, so a change here must be mirrored there.
     */
    private static final String COLUMNS = "name, type, record_id, ts, data";

    /**
     * Supplies the connection for every statement; no transaction is begun here, so atomicity
     * comes from the session task that calls these methods.
     */
    private final SessionRunner session;

    public IndexStore(final SessionRunner session) {
        this.session = session;
    }

    /** The entry of the operation whose encrypted value is the given one. */
    public Optional<EncodedEntry> find(final String id, final byte[] encryptedValue, final RecordId recordId)
            throws SQLException {
        // The name column holds the encrypted value, so the lookup compares ciphertext bytes
        // exactly; LIMIT 1 without ORDER BY returns one of several matching rows with no fixed
        // choice.
        try (var st = prepare(id, "SELECT " + COLUMNS
                + " FROM \"%s\" WHERE kind = ? AND record_id = ? AND name = ? LIMIT 1")) {
            st.setString(1, KIND);
            st.setLong(2, recordId.getValue());
            st.setBytes(3, encryptedValue);
            try (var rs = st.executeQuery()) {
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        }
    }

    /** Open all entries of the operations from recordId on, in order. */
    public RecordIterator iterate(final String id, final RecordId recordId) throws SQLException {
        // A limit of -1 reaches SQLite as LIMIT -1, which SQLite treats as no limit.
        return iterateLimited(id, recordId, -1);
    }

    /** Open at most limit entries (all when negative) of the operations from recordId on, in order. */
    public RecordIterator iterateLimited(final String id, final RecordId recordId, final int limit)
            throws SQLException {
        // The statement is not closed here: ownership passes to the iterator, which runs the query
        // at once and closes the statement in Rows.close, so the caller must close the iterator.
        // Ordering by rowid after record_id keeps several entries of one operation in insertion
        // order.
        final PreparedStatement st = prepare(id, "SELECT " + COLUMNS
                + " FROM \"%s\" WHERE kind = ? AND record_id >= ? ORDER BY record_id, rowid LIMIT ?");
        st.setString(1, KIND);
        st.setLong(2, recordId.getValue());
        // Any negative limit means all rows to SQLite; zero yields an empty iterator.
        st.setInt(3, limit);
        return new RecordIteratorRows(st);
    }

    /** Insert the entries; gives the number inserted. */
    public int insertAll(final String id, final List<EncodedEntry> entries) throws SQLException {
        try (var st = prepare(id, "INSERT INTO \"%s\" (kind, " + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?)")) {
            // All rows are batched on one statement and sent together by executeBatch.
            for (EncodedEntry entry : entries) {
                st.setString(1, KIND);
                st.setBytes(2, entry.getEncryptedValue());
                st.setBytes(3, entry.getEncryptedType());
                st.setLong(4, entry.getRecordId().getValue());
                // Stored as ISO-8601 text from LocalDateTime.toString, which read turns back with
                // LocalDateTime.parse.
                st.setString(5, entry.getTimestamp().toString());
                st.setBytes(6, entry.getEncryptedKeys());
                st.addBatch();
            }
            // Sums the per-row update counts, e.g. three single-row inserts give 1 + 1 + 1 = 3.
            int inserted = 0;
            for (int count : st.executeBatch()) {
                inserted += count;
            }
            return inserted;
        }
    }

    /** Delete all index entries of the collection (its documents stay). */
    public void clearTable(final String id) throws SQLException {
        // Only the kind filter limits the delete, so every index row of the table goes, whatever
        // its record id.
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE kind = ?")) {
            st.setString(1, KIND);
            st.executeUpdate();
        }
    }

    /**
     * Removes every index entry of one operation; the kind filter keeps the table's other rows.
     */
    public void deleteByRecordId(final String id, final RecordId recordId) throws SQLException {
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE kind = ? AND record_id = ?")) {
            st.setString(1, KIND);
            st.setLong(2, recordId.getValue());
            st.executeUpdate();
        }
    }

    /**
     * Table names cannot be bound as parameters, so the id is formatted into the %s of the SQL
     * inside double quotes; ensureTable runs on the same connection before every statement is
     * prepared.
     */
    private PreparedStatement prepare(final String id, final String sql) throws SQLException {
        DocumentStore.ensureTable(session.getConnection(), id);
        return session.getConnection().prepareStatement(String.format(sql, id));
    }

    /**
     * Positions follow COLUMNS: the name and type bytes become the encrypted value and type, data
     * becomes the encrypted keys, and ts is parsed back into a LocalDateTime.
     */
    private static EncodedEntry read(final ResultSet rs) throws SQLException {
        return new EncodedEntry(rs.getBytes(1), rs.getBytes(2), new RecordId(rs.getLong(3)),
                LocalDateTime.parse(rs.getString(4)), rs.getBytes(5));
    }

    /** The {@link RecordIterator} over a query's rows. */
    private static final class RecordIteratorRows extends Rows<EncodedEntry> implements RecordIterator {
        /**
         * Binds the generic row reader to read, so each step of the iteration yields one
         * EncodedEntry.
         */
        RecordIteratorRows(final PreparedStatement st) throws SQLException {
            super(st, IndexStore::read);
        }
    }
}
