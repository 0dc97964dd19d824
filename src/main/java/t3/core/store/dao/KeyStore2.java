/*
 * Keeps the master key record in one table of two byte columns on the session's connection.
 * createTable must run before insert, findKey or deleteKeys. The static listTables reads the table
 * names from the database catalog and is shared with MetadataStore.
 */
package t3.core.store.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.core.store.entity.KeyRecord;
import t3.core.store.session.SessionRunner;

/**
 * The stored master key, in table "ektn".
 */
public class KeyStore2 {
    private static final String TABLE = "ektn";

    private final SessionRunner session;

    public KeyStore2(final SessionRunner session) {
        this.session = session;
    }

    public void createTable() throws SQLException {
        try (var st = session.getConnection().createStatement()) {
            // IF NOT EXISTS makes repeated calls harmless and keeps any key already stored.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (wrapped_key BLOB NOT NULL, cipher_key BLOB NOT NULL)");
        }
    }

    public Optional<KeyRecord> findKey() throws SQLException {
        // Ordering by rowid makes the earliest inserted row win when the table holds more than
        // one; an empty table gives an empty Optional.
        try (var st = session.getConnection().prepareStatement(
                "SELECT wrapped_key, cipher_key FROM " + TABLE + " ORDER BY rowid LIMIT 1");
             var rs = st.executeQuery()) {
            return rs.next() ? Optional.of(new KeyRecord(rs.getBytes(1), rs.getBytes(2))) : Optional.empty();
        }
    }

    /** The names of all tables in the database. */
    public List<String> listTables() throws SQLException {
        return listTables(session.getConnection());
    }

    /**
     * Adds a row without removing earlier ones, so findKey keeps giving the older key until
     * deleteKeys runs.
     */
    public void insert(final KeyRecord keyRecord) throws SQLException {
        try (var st = session.getConnection().prepareStatement(
                "INSERT INTO " + TABLE + " (wrapped_key, cipher_key) VALUES (?, ?)")) {
            st.setBytes(1, keyRecord.getWrappedKey());
            st.setBytes(2, keyRecord.getCipherKey());
            st.executeUpdate();
        }
    }

    public void deleteKeys() throws SQLException {
        // No WHERE clause: every key row is removed.
        try (var st = session.getConnection().prepareStatement("DELETE FROM " + TABLE)) {
            st.executeUpdate();
        }
    }

    static List<String> listTables(final Connection connection) throws SQLException {
        // sqlite_master lists the schema objects; the type filter leaves out indexes and views,
        // and the names come back sorted.
        try (var st = connection.prepareStatement(
                "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");
             var rs = st.executeQuery()) {
            final var names = new ArrayList<String>();
            while (rs.next()) {
                names.add(rs.getString(1));
            }
            return names;
        }
    }
}
