/*
 * Streams encrypted documents; close throws only SQLException, so try-with-resources callers need
 * not handle Exception.
 */
package t3.core.store;

import java.sql.SQLException;
import java.util.Iterator;

import t3.core.store.entity.document.EncodedDocument;

/**
 * Encrypted documents read one by one from the store; close it to release the query.
 */
public interface RecordBatch extends Iterator<EncodedDocument>, AutoCloseable {
    @Override
    void close() throws SQLException;
}
