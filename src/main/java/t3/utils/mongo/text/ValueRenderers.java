/*
 * Supplies the default ValueRenderer as a lambda that special-cases regex patterns.
 */
package t3.utils.mongo.text;

import java.util.regex.Pattern;

/**
 * The renderers values are shown with.
 */
public final class ValueRenderers {

    private ValueRenderers() {
    }

    /**
     * A pattern as /regex/ with its i flag when it ignores case; other values by toString.
     */
    public static ValueRenderer defaultRenderer() {
        return value -> {
            if (value instanceof Pattern) {
                Pattern p = (Pattern) value;
                // Only the CASE_INSENSITIVE bit is shown and other flags are dropped: "ab"
                // compiled with CASE_INSENSITIVE renders as /ab/i.
                return "/" + p.pattern() + "/" + ((p.flags() & Pattern.CASE_INSENSITIVE) != 0 ? "i" : "");
            }
            // String.valueOf turns null into "null" instead of throwing.
            return String.valueOf(value);
        };
    }
}
