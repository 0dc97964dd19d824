/*
 * Null, empty or all-whitespace input gives "Unknown"; otherwise, for example, "  a   b " becomes
 * "a b".
 */
package t3.utils.text;

import org.apache.commons.lang3.StringUtils;

/**
 * Formats a person's name for display.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    /** The name trimmed, with runs of blanks made one; "Unknown" for no name. */
    public static String formatName(String name) {
        return StringUtils.isBlank(name) ? "Unknown" : StringUtils.normalizeSpace(name);
    }
}
