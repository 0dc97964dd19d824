/*
 * Classifies a text by the JSON value it holds and keeps the text itself as the name.
 * parse(String) reads the text with a strict Gson JsonReader and falls back to "string" on any
 * parse failure. parse(Document) reduces a BSON document to its _id and classifies that JSON.
 */
package t3.core.value;

import java.io.IOException;
import java.io.StringReader;

import org.bson.Document;

import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * A value read from its text: the text itself (its name) and the JSON type it has ("object", "array",
 * "number", "boolean", "null", or "string" for any text that is not a single JSON value).
 */
public final class ValueParser {
    private final Object name;
    private final String type;

    private ValueParser(final Object name, final String type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Parse the text of a value.
     *
     * @param text the value as text
     * @return the value with its JSON type
     */
    public static ValueParser parse(final String text) {
        try (JsonReader reader = new JsonReader(new StringReader(text))) {
            // Strict mode rejects unquoted words, so e.g. hello throws and ends as "string".
            reader.setStrictness(Strictness.STRICT);
            final JsonToken token = reader.peek();
            // Skipping the whole first value and then requiring END_DOCUMENT accepts exactly one
            // value: 42 gives number, but 1 2 finds a second NUMBER and falls through to "string".
            reader.skipValue();
            if (reader.peek() == JsonToken.END_DOCUMENT) {
                return new ValueParser(text, switch (token) {
                    case BEGIN_OBJECT -> "object";
                    case BEGIN_ARRAY -> "array";
                    case NUMBER -> "number";
                    case BOOLEAN -> "boolean";
                    case NULL -> "null";
                    // A quoted text such as "hi" peeks as STRING and lands here.
                    default -> "string";
                });
            }
        } catch (IOException | IllegalStateException e) {
            // not a single JSON value: plain text
        }
        return new ValueParser(text, "string");
    }

    public Object getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The key of a document: its _id, as the JSON of {"_id": ...}. */
    public static ValueParser parse(final Document document) {
        // Only _id is kept, so e.g. an _id of 7 becomes {"_id": 7} and the type is "object".
        return parse(new Document("_id", document.get("_id")).toJson());
    }
}
