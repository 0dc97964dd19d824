/*
 * A static helper that decides from the "ok" field of a command reply whether the command
 * succeeded.
 */
package t3.utils.results;

import org.bson.Document;

/**
 * Reads the reply of a database command.
 */
public final class CommandResults {

    private CommandResults() {
    }

    /**
     * True when the reply reports success: its "ok" field is 1 (any numeric type) or true.
     */
    public static boolean isOk(Document result) {
        Object ok = result.get("ok");
        if (ok instanceof Number) {
            // Comparing as a double accepts 1, 1L and 1.0 alike, while 0 or 0.5 fail.
            return ((Number) ok).doubleValue() == 1.0;
        }
        // Any other value fails, including a missing field (null) and the string "1".
        return Boolean.TRUE.equals(ok);
    }
}
