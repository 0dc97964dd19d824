/*
 * Wraps a command's answer map as a BSON Document, with getField walking a dotted path one nested
 * Document at a time.
 */
package app.utils.document;

import java.util.Map;

import org.bson.Document;

/**
 * A document a server command answered, read by field name or by dotted path.
 */
public class ResultDocument extends Document {

    public ResultDocument(Map<String, Object> answer) {
        super(answer);
    }

    /** The value of the top-level field, or null. */
    public Object getValue(String name) {
        return get(name);
    }

    /** The field at the dotted path (e.g. "wiredTiger.cache.bytes"), or null when there is none. */
    public Field getField(String path) {
        Object value = this;
        for (String name : path.split("\\.")) {
            // A missing key, or a non-Document on the way such as "a.b" where "a" is a number,
            // gives null.
            if (!(value instanceof Document document) || !document.containsKey(name)) {
                return null;
            }
            value = document.get(name);
        }
        // A present field whose value is null still gives a Field, so null means absent.
        return new Field(value);
    }

    /** One field's value. */
    public record Field(Object getValue) {
    }
}
