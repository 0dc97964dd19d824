/*
 * Holds either a value or an error message, never built directly but through the two factories;
 * the error alone decides which case it is.
 */
package t3.mcp.schema;

/**
 * The result of one step that may fail: its value, or the failure's message.
 */
public final class Outcome<T> {
    private final T value;
    /**
     * Non-null exactly when this is a failure, so failure(null) yields an outcome that reads as a
     * success with a null value.
     */
    private final String error;

    private Outcome(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> Outcome<T> success(T value) {
        return new Outcome<>(value, null);
    }

    public static <T> Outcome<T> failure(String error) {
        return new Outcome<>(null, error);
    }

    public boolean isFailure() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public T getValue() {
        return value;
    }
}
