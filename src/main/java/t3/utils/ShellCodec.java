/*
 * Formats single BSON values in mongo shell syntax by wrapping each in a one-field document and
 * rendering it in the driver's SHELL JSON mode.
 */
package t3.utils;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Writes BSON values as the mongo shell writes them: ObjectId("..."), ISODate("..."), NumberLong(...).
 */
public class ShellCodec {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    private static final String FIELD = "v";

    /** Formats one value in shell syntax. */
    public Formatter getFormatter() {
        return value -> {
            String json = new Document(FIELD, value).toJson(SHELL);
            // {"v": <value>} -> <value>
            int start = json.indexOf(':') + 1;
            return new Formatter.Text(json.substring(start, json.lastIndexOf('}')).trim());
        };
    }
}
