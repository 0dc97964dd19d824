/*
 * A TypeScriptException subtype for a wait on the TypeScript engine that was cut short by
 * interruption; it keeps the message and cause it is given.
 */
package t3.utils.typescript;

/**
 * Thrown when the thread waiting on a call to the TypeScript engine is interrupted.
 */
public class TypeScriptInterruptedException extends TypeScriptException {

    public TypeScriptInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
