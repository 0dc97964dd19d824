/*
 * Adapts a MongoDB cursor into a document source read through CursorDocumentReader. The count is
 * not computed, and closing closes the cursor and wraps any failure in ExportException.
 */
package t3.utils.docsource;

import com.mongodb.client.MongoCursor;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.source.ExportException;

public final class CursorDocumentSource implements DocumentSource {
    final MongoCursor cursor;

    public CursorDocumentSource(MongoCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public DocumentReader createReader() {
        return new CursorDocumentReader(this);
    }

    @Override
    public long count() {
        // Returns the same -2 that DatabaseDocumentSource.count uses when counting times out.
        return -2L;
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new ExportException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }
}
