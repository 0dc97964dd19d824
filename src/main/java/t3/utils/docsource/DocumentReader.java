/*
 * Pull-style iteration over converted documents, plus a position that tracks progress.
 */
package t3.utils.docsource;

import app.utils.document.DocumentNode2;

public interface DocumentReader {


    boolean hasNext();

    DocumentNode2 next();

    long position();
}
