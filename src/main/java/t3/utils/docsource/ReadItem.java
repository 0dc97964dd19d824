/*
 * Queue entry passed from the CSV parsing thread to its reader; it holds either one document or
 * the end marker, which carries no document.
 */
package t3.utils.docsource;

import app.utils.document.DocumentNode2;

class ReadItem {
    final boolean endOfData;
    final DocumentNode2 document;
    private ReadItem(boolean endOfData, DocumentNode2 document) {
        this.endOfData = endOfData;
        this.document = document;
    }

    public static ReadItem ofDocument(DocumentNode2 document) {
        return new ReadItem(false, document);
    }

    public static ReadItem endMarker() {
        return new ReadItem(true, null);
    }
}
