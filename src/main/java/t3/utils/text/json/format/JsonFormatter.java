/*
 * Maps are copied into a BSON Document and written with fixed settings. Anything else, including
 * null, goes through String.valueOf, so null gives the text "null".
 */
package t3.utils.text.json.format;

import java.util.Map;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.Formatter;

/**
 * Writes a document (or any map) as indented relaxed extended JSON; other values as their text.
 */
public class JsonFormatter implements Formatter {

    /**
     * Built once and shared, since the settings are the same for every call.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED)
            .indent(true).build();

    @Override
    public Text format(Object value) {
        if (value instanceof Map) {
            return new Text(new Document((Map<String, Object>) value).toJson(JSON));
        }
        return new Text(String.valueOf(value));
    }
}
