/*
 * Maps each collection's name hash to a metadata row holding its own id and two generated table
 * ids. insert creates the ids and findByHash returns them as a CollectionMeta. rename moves a row
 * to another hash, and delete removes a row by id. createTable must have run first, and
 * tableExists tells whether it has.
 */
package t3.core.store.dao;

import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import t3.core.store.entity.CollectionMeta;
import t3.core.store.session.SessionRunner;

/**
 * The registered collections, found by the hash of their name, with the ids of their tables.
 */
public class MetadataStore {
    private static final String TABLE = "metadata";

    private final SessionRunner session;

    public MetadataStore(final SessionRunner session) {
        this.session = session;
    }

    public void createTable() throws SQLException {
        try (var st = session.getConnection().createStatement()) {
            // The UNIQUE constraint lets at most one row match a hash, so findByHash never has to
            // choose; a second insert, or a rename onto a hash already in use, fails with an
            // SQLException.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, "
                    + "hash TEXT NOT NULL UNIQUE, document_id TEXT NOT NULL, index_id TEXT NOT NULL)");
        }
    }

    public boolean tableExists() throws SQLException {
        // Exact, case-sensitive match against the names sqlite_master returns.
        return KeyStore2.listTables(session.getConnection()).contains(TABLE);
    }

    public Optional<CollectionMeta> findByHash(final String hash) throws SQLException {
        try (var st = session.getConnection().prepareStatement(
                "SELECT id, document_id, index_id FROM " + TABLE + " WHERE hash = ?")) {
            st.setString(1, hash);
            try (var rs = st.executeQuery()) {
                // Columns 1 to 3 map in order to the id, document id and index id of
                // CollectionMeta.
                return rs.next()
                        ? Optional.of(new CollectionMeta(rs.getString(1), rs.getString(2), rs.getString(3)))
                        : Optional.empty();
            }
        }
    }

    /** Register a collection by its name hash, with new ids for its tables. */
    public void insert(final String hash) throws SQLException {
        try (var st = session.getConnection().prepareStatement(
                "INSERT INTO " + TABLE + " (id, hash, document_id, index_id) VALUES (?, ?, ?, ?)")) {
            // The row id is a random UUID in its usual hyphenated 36-character form.
            st.setString(1, UUID.randomUUID().toString());
            st.setString(2, hash);
            // A random UUID without its four hyphens is 32 hex digits, so the id is 33 characters:
            // d followed by 32 hex digits; the index id gets i the same way.
            st.setString(3, "d" + UUID.randomUUID().toString().replace("-", ""));
            st.setString(4, "i" + UUID.randomUUID().toString().replace("-", ""));
            st.executeUpdate();
        }
    }

    /**
     * Removes only the metadata row; the tables named by its ids are not touched here.
     */
    public void delete(final String id) throws SQLException {
        try (var st = session.getConnection().prepareStatement("DELETE FROM " + TABLE + " WHERE id = ?")) {
            st.setString(1, id);
            st.executeUpdate();
        }
    }

    /** Give the collection registered under one name hash another; gives the number of rows changed. */
    public int rename(final String fromHash, final String toHash) throws SQLException {
        try (var st = session.getConnection().prepareStatement(
                "UPDATE " + TABLE + " SET hash = ? WHERE hash = ?")) {
            st.setString(1, toHash);
            st.setString(2, fromHash);
            // Gives 0 when no row has fromHash, and at most 1 otherwise because hash is unique.
            return st.executeUpdate();
        }
    }
}
