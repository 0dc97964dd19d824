/*
 * Holds one replaceable document reference; asList wraps it in a new one-element list, which
 * contains null if no document is set.
 */
package app.utils.document;

import java.util.ArrayList;
import java.util.List;

public class DocumentHolder {


    private DocumentBase document;

    public DocumentHolder(DocumentBase document) {
        this.document = document;
    }



    public DocumentBase getDocument() {
        return document;
    }

    public void setDocument(DocumentBase document) {
        this.document = document;
    }

    public List asList() {
        ArrayList list = new ArrayList();
        list.add(document);
        return list;
    }


}
