/*
 * Renders a whole document as JSON in the driver's SHELL mode, the same settings ShellCodec uses
 * for single values.
 */
package t3.utils;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Renders documents as the shell shows them.
 */
public final class T3M {

    private static final JsonWriterSettings SHELL = JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build();

    private T3M() {
    }

    public static String toJson(Document document) {
        return document.toJson(SHELL);
    }
}
