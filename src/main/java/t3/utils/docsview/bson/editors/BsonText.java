/*
 * Converts one BSON value to and from text by wrapping it in a one-field document, since the
 * driver's JSON reader and writer work on whole documents.
 */
package t3.utils.docsview.bson.editors;

import org.bson.Document;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import com.mongodb.MongoClientSettings;

/**
 * Field values as the text the value editors show: shell JSON such as ObjectId("..."),
 * ISODate("..."), NumberLong("5"), { "a" : 1 }, [ 1, 2 ]. Reading accepts shell and extended JSON.
 */
public final class BsonText {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();
    /** The driver's codecs, so DBRef values are written too. */
    private static final DocumentCodec CODEC = new DocumentCodec(MongoClientSettings.getDefaultCodecRegistry());
    private static final String FIELD = "v";

    private BsonText() {
    }

    public static String format(Object value) {
        // {"v": <value>} -> <value>
        String json = new Document(FIELD, value).toJson(SHELL, CODEC);
        // Example: a Long 5 is written as the "v" field with NumberLong("5") after it; the first
        // colon follows the key and the last brace closes the wrapper, so the cut gives
        // NumberLong("5"), nested braces and all.
        return json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).trim();
    }

    /**
     * @throws RuntimeException (org.bson.json.JsonParseException and others) for text that is no
     *         JSON value
     */
    public static Object parse(String text) {
        // The line break ends a trailing // comment before the closing brace.
        return Document.parse("{\"" + FIELD + "\": " + text + "\n}", CODEC).get(FIELD);
    }
}
