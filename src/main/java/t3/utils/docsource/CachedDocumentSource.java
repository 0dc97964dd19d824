/*
 * Exposes a pre-fetched list of documents together with a MongoDB cursor as one document source.
 * Reading is handed to a CachedDocumentReader built from this object, and closing releases only
 * the cursor.
 */
package t3.utils.docsource;

import com.mongodb.client.MongoCursor;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.transfer.source.ExportException;

public class CachedDocumentSource implements DocumentSource {
    final List cachedDocuments;
    final MongoCursor cursor;

    public CachedDocumentSource(List cachedDocuments, MongoCursor cursor) {
        this.cachedDocuments = cachedDocuments;
        this.cursor = cursor;
    }

    @Override
    public DocumentReader createReader() {
        return new CachedDocumentReader(this);
    }

    /**
     * Reports -2, the same value DatabaseDocumentSource.count returns when counting times out.
     */
    @Override
    public long count() {
        return -2L;
    }

    @Override
    public void close() throws ExportException {
        // A source built without a cursor has nothing to release, so closing it does nothing.
        if (cursor == null) {
            return;
        }
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new ExportException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cached documents and cursor";
    }
}
