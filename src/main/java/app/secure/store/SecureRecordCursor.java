/*
 * Wraps a RecordBatch as a RecordCursor that hands out Document2 values with the key and payload
 * decrypted. Every call locks on the store's session object, so cursors of one store take turns on
 * its connection. Each cursor makes its own CryptoHelper once.
 */
package app.secure.store;

import java.sql.SQLException;
import java.util.NoSuchElementException;

import t3.core.store.RecordBatch;
import t3.core.store.RecordCursor;
import t3.core.store.entity.document.Document2;

/**
 * Reads the documents of a {@link RecordBatch} decrypted. Reads share the store's connection, so they are
 * made while holding its session.
 */
public class SecureRecordCursor implements RecordCursor {
    private final SecureStore store;
    private final RecordBatch batch;
    private final CryptoHelper crypto;

    public SecureRecordCursor(final SecureStore store, final RecordBatch batch) throws CryptoException {
        this.store = store;
        this.batch = batch;
        // Made per cursor, so a failed crypto setup surfaces as the constructor's CryptoException.
        this.crypto = new CryptoHelper();
    }

    @Override
    public boolean hasNext() {
        synchronized (store.session) {
            return batch.hasNext();
        }
    }

    @Override
    public Document2 next() {
        synchronized (store.session) {
            // Checked again under the lock, because the lock was released after the caller's own
            // hasNext.
            if (!batch.hasNext()) {
                throw new NoSuchElementException();
            }
            final var document = batch.next();
            try {
                return new Document2(document.getRecordId(), crypto.decryptToString(document.getEncryptedKey()),
                        document.getTimestamp(), crypto.decrypt(document.getEncryptedPayload()));
            } catch (CryptoException e) {
                // next declares no checked exceptions, so a document that fails to decrypt ends
                // iteration with an unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() throws SQLException {
        synchronized (store.session) {
            batch.close();
        }
    }
}
