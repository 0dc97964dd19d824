/*
 * Reads and writes the encrypted documents kept in a collection's shared table, where the kind
 * column marks document rows with 'd'. Every query but dropTable goes through prepare, which
 * creates the table first, and every one filters on that kind. Documents come back ordered by
 * record id and then by rowid, so the rows of one operation keep their stored order. openBatch
 * streams rows through a RecordBatch that holds the open statement, while find and list read
 * everything and close at once.
 */
package t3.core.store.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.core.model.RecordId;
import t3.core.store.RecordBatch;
import t3.core.store.entity.document.EncodedDocument;
import t3.core.store.session.SessionRunner;

/**
 * Encrypted documents of a collection. They share the collection's table, named by its document id, with
 * the collection's index entries ({@link IndexStore}); rows of kind 'd' are documents. The table is made on
 * first use; dropping it removes both.
 */
public class DocumentStore {
    /**
     * Every statement here filters or writes with this kind, so rows of other kinds in the same
     * table are only affected by dropTable.
     */
    private static final String KIND = "d";
    /**
     * The select order is the one read expects: 1 record id, 2 encrypted key (the name column), 3
     * timestamp text, 4 payload.
     */
    private static final String COLUMNS = "record_id, name, ts, data";

    private final SessionRunner session;

    public DocumentStore(final SessionRunner session) {
        this.session = session;
    }

    /** Create the table of a collection's documents and index entries when missing. */
    static void ensureTable(final Connection connection, final String id) throws SQLException {
        try (var st = connection.createStatement()) {
            // type may be null and documents never set it; the other columns are required.
            st.executeUpdate(String.format("CREATE TABLE IF NOT EXISTS \"%s\" (kind TEXT NOT NULL, "
                    + "record_id INTEGER NOT NULL, ts TEXT NOT NULL, name BLOB NOT NULL, type BLOB, "
                    + "data BLOB NOT NULL)", id));
        }
    }

    /** Open the documents of the operations from recordId on, in order. */
    public RecordBatch openBatch(final String id, final RecordId recordId) throws SQLException {
        // The statement is not closed here; the returned batch takes it and releases the query
        // when closed, so an unclosed batch keeps the query open.
        final PreparedStatement st = prepare(id, "SELECT " + COLUMNS
                + " FROM \"%s\" WHERE kind = ? AND record_id >= ? ORDER BY record_id, rowid");
        st.setString(1, KIND);
        st.setLong(2, recordId.getValue());
        return new RecordBatchRows(st);
    }

    /** The document of the operation whose encrypted key is the given one. */
    public Optional<EncodedDocument> find(final String id, final byte[] encryptedKey, final RecordId recordId)
            throws SQLException {
        try (var st = prepare(id, "SELECT " + COLUMNS
                + " FROM \"%s\" WHERE kind = ? AND record_id = ? AND name = ? LIMIT 1")) {
            st.setString(1, KIND);
            st.setLong(2, recordId.getValue());
            st.setBytes(3, encryptedKey);
            try (var rs = st.executeQuery()) {
                return rs.next() ? Optional.of(read(rs)) : Optional.empty();
            }
        }
    }

    /** At most batchSize documents of the operations from recordId on, in order. */
    public List<EncodedDocument> list(final String id, final RecordId recordId, final int batchSize)
            throws SQLException {
        // The same rows and order as openBatch, but read in full and cut to batchSize; a batchSize
        // of 0 gives an empty list.
        try (var st = prepare(id, "SELECT " + COLUMNS
                + " FROM \"%s\" WHERE kind = ? AND record_id >= ? ORDER BY record_id, rowid LIMIT ?")) {
            st.setString(1, KIND);
            st.setLong(2, recordId.getValue());
            st.setInt(3, batchSize);
            final var result = new ArrayList<EncodedDocument>();
            try (var rs = st.executeQuery()) {
                while (rs.next()) {
                    result.add(read(rs));
                }
            }
            return result;
        }
    }

    /** Insert the documents; gives the update count of each. */
    public int[] insertAll(final String id, final List<EncodedDocument> documents) throws SQLException {
        // kind comes before COLUMNS, so the five parameters are kind, record id, encrypted key,
        // timestamp and payload.
        try (var st = prepare(id, "INSERT INTO \"%s\" (kind, " + COLUMNS + ") VALUES (?, ?, ?, ?, ?)")) {
            for (EncodedDocument document : documents) {
                st.setString(1, KIND);
                st.setLong(2, document.getRecordId().getValue());
                st.setBytes(3, document.getEncryptedKey());
                // The timestamp is stored as LocalDateTime text and read back with
                // LocalDateTime.parse, so both sides use the ISO form.
                st.setString(4, document.getTimestamp().toString());
                st.setBytes(5, document.getEncryptedPayload());
                st.addBatch();
            }
            // All documents go in one batch, and the array holds one count per document, in list
            // order.
            return st.executeBatch();
        }
    }

    /** Delete all documents of the collection (its index entries stay). */
    public void clearTable(final String id) throws SQLException {
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE kind = ?")) {
            st.setString(1, KIND);
            st.executeUpdate();
        }
    }

    public void deleteByRecordId(final String id, final RecordId recordId) throws SQLException {
        // Removes every document of one operation and leaves its rows of other kinds.
        try (var st = prepare(id, "DELETE FROM \"%s\" WHERE kind = ? AND record_id = ?")) {
            st.setString(1, KIND);
            st.setLong(2, recordId.getValue());
            st.executeUpdate();
        }
    }

    /** Drop the collection's table, with its documents and index entries. */
    public void dropTable(final String id) throws SQLException {
        try (var st = session.getConnection().createStatement()) {
            st.executeUpdate(String.format("DROP TABLE IF EXISTS \"%s\"", id));
        }
    }

    private PreparedStatement prepare(final String id, final String sql) throws SQLException {
        // The table is created on every call before the statement is prepared, so a new collection
        // id works on its first query.
        ensureTable(session.getConnection(), id);
        return session.getConnection().prepareStatement(String.format(sql, id));
    }

    private static EncodedDocument read(final ResultSet rs) throws SQLException {
        // A ts value not in LocalDateTime form makes parse throw DateTimeParseException, which is
        // unchecked and not an SQLException.
        return new EncodedDocument(new RecordId(rs.getLong(1)), rs.getBytes(2),
                LocalDateTime.parse(rs.getString(3)), rs.getBytes(4));
    }

    /** The {@link RecordBatch} over a query's rows. */
    private static final class RecordBatchRows extends Rows<EncodedDocument> implements RecordBatch {
        RecordBatchRows(final PreparedStatement st) throws SQLException {
            // Each row becomes an EncodedDocument through read, the same mapping that find and
            // list use.
            super(st, DocumentStore::read);
        }
    }
}
