/*
 * Wraps a RecordIterator as a RecordStream of IndexEntry values whose keys and value are
 * decrypted. As with the document cursor, each call holds the store's session lock, and next
 * builds the whole entry inside it.
 */
package app.secure.store;

import java.sql.SQLException;
import java.util.NoSuchElementException;

import t3.core.store.RecordIterator;
import t3.core.store.RecordStream;
import t3.core.store.entity.index.IndexEntry;
import t3.core.value.ValueParser;

/**
 * Reads the index entries of a {@link RecordIterator} decrypted. Reads share the store's connection, so
 * they are made while holding its session.
 */
public class SecureRecordStream implements RecordStream {
    private final SecureStore store;
    private final RecordIterator iterator;
    private final CryptoHelper crypto;

    public SecureRecordStream(final SecureStore store, final RecordIterator iterator) throws CryptoException {
        this.store = store;
        this.iterator = iterator;
        this.crypto = new CryptoHelper();
    }

    @Override
    public boolean hasNext() {
        synchronized (store.session) {
            return iterator.hasNext();
        }
    }

    @Override
    public IndexEntry next() {
        synchronized (store.session) {
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
            final var entry = iterator.next();
            try {
                // The decrypted keys arrive as one text that IndexEntry.splitKeys breaks into the
                // entry's keys. The value text goes through ValueParser.parse.
                final var keys = IndexEntry.splitKeys(crypto.decryptToString(entry.getEncryptedKeys()));
                final var value = ValueParser.parse(crypto.decryptToString(entry.getEncryptedValue()));
                // The record id and timestamp pass through as stored, unencrypted.
                return new IndexEntry(value, entry.getRecordId(), entry.getTimestamp(), keys);
            } catch (CryptoException e) {
                // next declares no checked exceptions, so a decryption failure is rethrown
                // unchecked and ends the stream.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() throws SQLException {
        synchronized (store.session) {
            iterator.close();
        }
    }
}
