/*
 * Returns a value that is already a BSON Document unchanged, and throws IllegalArgumentException
 * naming the value for anything else, null included.
 */
package t3.utils.mongo;

import org.bson.Document;

/**
 * Turns what the JSON parser read into a document.
 */
public final class DocumentConverter {

    private DocumentConverter() {
    }

    public static Document toDocument(Object parsed) {
        if (parsed instanceof Document) {
            return (Document) parsed;
        }
        throw new IllegalArgumentException("not a document: " + parsed);
    }
}
