/*
 * Checked exception the engine raises when it is unavailable, not warmed up, or a call fails,
 * optionally wrapping the cause.
 */
package t3.utils.typescript;

public class TypeScriptException extends Exception {

    public TypeScriptException(String message) {
        super(message);
    }

    public TypeScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
