/*
 * Wraps the org.bson Document.parse call and turns any RuntimeException it throws into a
 * JsonParseException2 that carries the text; with lenient set, null or blank text gives an empty
 * Document instead.
 */
package t3.utils.document.json.parser;

import org.bson.Document;

import t3.utils.json.JsonParseException2;

/**
 * Reads a query or projection written as JSON or in the shell's form ({a: 1}, ObjectId("...")).
 */
public class JsonParser {

    /** The document of the text; a blank text is an empty document when lenient is set. */
    public Document parse(String text, boolean lenient) throws JsonParseException2 {
        // Without lenient, null or blank text is passed on to Document.parse.
        if (lenient && (text == null || text.isBlank())) {
            return new Document();
        }
        try {
            return Document.parse(text);
        } catch (RuntimeException e) {
            throw new JsonParseException2("Not a valid document: " + text, e);
        }
    }
}
