/*
 * Streams encrypted index entries, with close narrowed to SQLException so callers handle only that
 * when releasing the query.
 */
package t3.core.store;

import java.sql.SQLException;
import java.util.Iterator;

import t3.core.store.entity.index.EncodedEntry;

/**
 * Encrypted index entries read one by one from the store; close it to release the query.
 */
public interface RecordIterator extends Iterator<EncodedEntry>, AutoCloseable {
    @Override
    void close() throws SQLException;
}
