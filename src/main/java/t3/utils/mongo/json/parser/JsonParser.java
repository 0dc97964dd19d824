/*
 * Parses the text with the BSON library's Document.parse and rethrows its parse failures as the
 * checked JsonParseException2, keeping the library's message and cause.
 */
package t3.utils.mongo.json.parser;

import org.bson.Document;
import org.bson.json.JsonParseException;

import t3.utils.json.JsonParseException2;

/**
 * Reads a JSON document in the shell's extended syntax.
 */
public class JsonParser {

    /**
     * The document the text holds; with strict, the text must be plain JSON (no shell syntax
     * such as unquoted keys is checked here beyond what the BSON reader accepts).
     */
    public Document parse(String text, boolean strict) throws JsonParseException2 {
        // Both kinds of library failure become one checked exception, so callers handle a single
        // type.
        try {
            return Document.parse(text);
        } catch (JsonParseException | org.bson.BsonInvalidOperationException e) {
            throw new JsonParseException2("Not a JSON document: " + e.getMessage(), e);
        }
    }
}
