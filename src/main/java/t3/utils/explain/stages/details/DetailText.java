/*
 * Turns explain fields and measured numbers into the text pieces that the stage detail classes
 * join into one line.
 */
package t3.utils.explain.stages.details;

import java.util.StringJoiner;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import t3.utils.plan.PlanStage;

/**
 * Writes fields of a stage's explain document as one line, "name: value" each.
 */
final class DetailText {

    /**
     * Relaxed mode writes numbers as plain JSON values rather than typed wrappers; these settings
     * are built once and shared by all calls.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    private DetailText() {
    }

    /** The fields of the stage's document that are present, in the order asked; "" if none is. */
    static String of(PlanStage stage, String... names) {
        StringJoiner line = new StringJoiner(", ");
        for (String name : names) {
            // A field that is absent or null is skipped. For example, names nCounted and nSkipped
            // with only nCounted 5 present give "nCounted: 5".
            Object value = stage.getDocument().get(name);
            if (value != null) {
                line.add(name + ": " + value(value));
            }
        }
        return line.toString();
    }

    /** A value as relaxed JSON where it is a document, else as text. */
    static String value(Object value) {
        // Anything that is not a document, null included, goes through String.valueOf, so null
        // shows as "null".
        return value instanceof Document ? ((Document) value).toJson(JSON) : String.valueOf(value);
    }

    /** ", N what" for a measured count, else "". */
    static String count(long count, String what) {
        // A negative count means not measured. For example, count(12, "keys examined") gives ", 12
        // keys examined", and count(-1, ...) gives "".
        return count >= 0 ? ", " + count + " " + what : "";
    }

    /** ", est. N bytes read" for a known cost, else "". */
    static String cost(long bytes) {
        return bytes >= 0 ? ", est. " + bytes + " bytes read" : "";
    }
}
