/*
 * Streams decrypted Document2 values; close narrows AutoCloseable's Exception to SQLException for
 * try-with-resources callers.
 */
package t3.core.store;

import java.sql.SQLException;
import java.util.Iterator;

import t3.core.store.entity.document.Document2;

/**
 * Decrypted documents read one by one from the store; close it to release the query.
 */
public interface RecordCursor extends Iterator<Document2>, AutoCloseable {
    @Override
    void close() throws SQLException;
}
