/*
 * Wraps one document so the row object stays the same in the viewer while setDocument swaps in a
 * newer version. getId returns the "_id" value, or null when the document has none.
 */
package t3.utils.docsview.tableview;

import org.bson.Document;

/**
 * A row of the documents table: one document.
 */
public class DocsRow {

    private Document document;

    public DocsRow(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Object getId() {
        return document.get("_id");
    }
}
