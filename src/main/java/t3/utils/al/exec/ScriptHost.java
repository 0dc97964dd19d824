/*
 * Wraps either a read value or the exception raised while reading it; each factory sets one of
 * them and leaves the other null. toValue logs a warning with the error's message on every call
 * for an error, then gives null.
 */
package t3.utils.al.exec;

import org.pmw.tinylog.Logger;

/**
 * A column's value for one row, or the error that kept it from being read; the field of an
 * error is written as null.
 */
final class ScriptHost implements CheckResult {

    private final Object value;
    private final Exception error;

    private ScriptHost(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }

    static ScriptHost ofValue(Object value) {
        return new ScriptHost(value, null);
    }

    static ScriptHost ofError(Exception error) {
        return new ScriptHost(null, error);
    }

    @Override
    public Object toValue() {
        if (error != null) {
            Logger.warn("A value could not be read and is written as null: {}", error.getMessage());
        }
        return value;
    }
}
